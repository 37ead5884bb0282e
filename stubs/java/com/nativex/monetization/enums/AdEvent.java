// Stand-in for the NativeX SDK (ad service, not rebuilt).
package com.nativex.monetization.enums;

public enum AdEvent { FETCHED }
