// Stand-in for HoloEverywhere's SharedPreferences: the platform SharedPreferences interface.
package com.WazaBe.HoloEverywhere.preference;

public interface SharedPreferences extends android.content.SharedPreferences {
}
