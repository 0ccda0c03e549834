/*
 * Lists the main menu entries in display order, each pairing a string resource for its label with
 * a drawable resource for its icon.
 */
package com.velneto.app.bean.custom;

import com.velneto.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MenuBean {
	
	Home(R.string.menu_home,R.drawable.ic_home),
	Apps(R.string.menu_apps,R.drawable.ic_apps),
	Message(R.string.menu_news,R.drawable.ic_news),
	Notice(R.string.menu_notice,R.drawable.ic_notice),
	More(R.string.menu_more,R.drawable.ic_more);
	
	
	private int txtResId;
	private int iconResId;

	private MenuBean(int txtResId,int iconResId){
		this.txtResId = txtResId;
		this.iconResId = iconResId;
	}

	public int getTxtResId() {
		return txtResId;
	}

	public int getIconResId() {
		return iconResId;
	}
	
	public static List<MenuBean> getList(boolean isShowHome){
		// Copies values() into a new ArrayList, because the fixed-size list from Arrays.asList
		// would throw on remove. Passing false therefore yields Apps, Message, Notice, More.
		List<MenuBean> menuList = new ArrayList<MenuBean>(Arrays.asList(MenuBean.values())); 
		if(!isShowHome){
			menuList.remove(Home);
		}
		return menuList;
	}
	

	
}
