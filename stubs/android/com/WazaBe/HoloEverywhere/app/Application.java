// Stand-in for HoloEverywhere's Application: the platform Application.
package com.WazaBe.HoloEverywhere.app;

public class Application extends android.app.Application {
}
