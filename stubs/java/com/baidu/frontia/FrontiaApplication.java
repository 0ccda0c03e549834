// Stand-in for the push SDK's FrontiaApplication: the Application base the app's AppContext extends.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
