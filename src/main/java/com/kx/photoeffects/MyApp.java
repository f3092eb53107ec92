package com.kx.photoeffects;

import com.yc.basis.entrance.MyApplication;

/**
 * The manifest's Application. The static context that MyApp.context reads is inherited from
 * MyApplication.
 */
public class MyApp extends MyApplication {
}
