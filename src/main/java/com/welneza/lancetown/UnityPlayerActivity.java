/*
 * An empty subclass that inherits all Unity and SDK behaviour from UnityPlayerNativeActivity.
 */
package com.welneza.lancetown;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}
