package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.mvc.IEventListener;

import javax.microedition.lcdui.Display;

/**
 * This class implement methods to create distintic instances of the GUI abstract
 * class using the Factory pattern. The goal is to be capable of identify the
 * phone model to create an instance.
 */
public class FactoryGui {
	/** Model identifier of the Bao phone */
	private static String BAO_PHONE = "A320";

	/** Model identifier of the Frida phone */
	private static String FRIDA_PHONE = "B170";

	/**
	 * Make a parsing to get the phone model
	 * @return A string with the phone model
	 */
	private static String getPhoneModel(){
		String microedition = "";
		String phoneModel = "";
		int indexRelease = 0;
		int indexBrand = 0;

		// Read the microedition.platform string
		microedition = System.getProperty("microedition.platform");
		// The model is read between the second 'n' and the first '/'. For example, "xnynA320/1"
		// gives "A320". Without a '/' before it, or without the property, the model is "".
		if (microedition == null) {
			return phoneModel;
		}
		indexRelease = microedition.indexOf("/");
		indexBrand = microedition.indexOf("n");
		indexBrand = microedition.indexOf("n", indexBrand + 1);
		if (indexRelease <= indexBrand) {
			return phoneModel;
		}

		phoneModel = microedition.substring(indexBrand + 1, indexRelease);
		return phoneModel;
	}

	/**
	 * Return the instance of GUI that use discriminate a phone model
	 * @param eventListener for GUI
	 * @param display to GUI
	 * @return Instance of GUI
	 */
	public static GUI getInstance(IEventListener eventListener, Display display){
		String phoneModel = getPhoneModel();
		// Models are matched by containment, so extra characters around the model still match. Any
		// other model gets Gui121.
		if (phoneModel.indexOf(BAO_PHONE) != -1) {
			return new GuiStyle(eventListener, display);

		} else if (phoneModel.indexOf(FRIDA_PHONE) != -1){
			return new Gui15(eventListener, display);

		} else {
			return new Gui121(eventListener, display);

		}
	}
}
