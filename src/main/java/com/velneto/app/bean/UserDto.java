/*
 * Declares no data fields, only the serialization version id.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 公告附件的创建人
 */
public class UserDto implements Serializable {

	private static final long serialVersionUID = 1L;


}
