/*
 * Hosts the Flutter app in an Android activity; on creation it first lets the Flutter base
 * activity set up, then passes crash-reporting options to UMCrash and finally pre-initializes the
 * Umeng SDK.
 */
package com.lormetor.easysmart

import android.os.Bundle

import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置umeng debug模式
        UMConfigure.setLogEnabled(true)
        // Only Java and native crash logs are turned on; ANR, Pa, launch, memory, H5 page and
        // power logs stay off.
        val bundle = Bundle()
        bundle.putBoolean("enableJavaLog",true)
        bundle.putBoolean("enableNativeLog",true)
        bundle.putBoolean("enableANRLog",false)
        bundle.putBoolean("enablePaLog", false)
        bundle.putBoolean("enableLaunchLog",false)
        bundle.putBoolean("enableMemLog",false)
        bundle.putBoolean("enableH5PageLog",false)
        bundle.putBoolean("enablePowerLog",false)
        // These options are handed over before preInit runs.
        UMCrash.initConfig(bundle)
        //SDK预初始化接口调用
        //预初始化（仅限于Android平台）
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "com.lormetor.easysmart")
    }
}
