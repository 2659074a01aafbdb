/*
 * Four interface languages that Login_Screen.setLang maps to locale codes.
 */
package com.renrolio.my_way;

public enum Language {
	JAPANESE, RUSSIAN, HEBREW, ENGLISH
}
