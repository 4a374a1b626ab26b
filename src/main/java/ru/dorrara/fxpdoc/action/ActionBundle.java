/*
 * Looks up this package's localized action texts by key, from a bundle that is loaded once when
 * the class initializes.
 */
package ru.dorrara.fxpdoc.action;

import java.util.ResourceBundle;

import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Bundle для поиска ресурсов
 * 
 *
 */
class ActionBundle {

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
	
	protected static final ResourceBundle BUNDLE = AbstractBaseController.getResourceBundle(ActionBundle.class);
	
}
