// Stand-in for the NativeX SDK (ad service, not rebuilt).
package com.nativex.monetization.enums;

public enum NativeXAdPlacement { Pause_Menu_Screen }
