package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.datastore.BmiDatastore;
import com.sonyericsson.walkmate.language.Translator;
import com.sonyericsson.walkmate.mvc.IEventListener;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * The class is a extension of Gui121. Run the GUI for WM with BMI informations
 */
public class GuiStyle extends Gui121 {

	private Command bmi, info;
	private Display previousDisplay;
	private BmiCanvas canvas;
	private BmiAlert alertBmi;
	
	// Record that store that the popup has been viewed 
	private final String RECORDSTORE_POPUP = "POPUP";
	
	// Name of Bmi to show in alert
	private final String BMI_NAME = Translator.getMessage("JAVAAPPS_WS_BMI_OPTIONS_INFO_TITLE_TXT");
	
	//BMI Description Message
	private final String BMI_DESCRIPTION = Translator.getMessage("JAVAAPPS_WS_BMI_OPTIONS_INFO_TXT");
	
	/**
     * Constructor.
     * Assigns the event listener and saves display.
     *
     */
    protected GuiStyle(IEventListener eventListener, Display display) {
        super(eventListener, display);
        // Only the listed colours change; all other colour fields keep their superclass values.
        initializeColors();
        canvas = new BmiCanvas(this, this.display);
        
        //Command for Start Canvas
    	bmi = new Command(Translator.getMessage("JAVAAPPS_WS_LSK_TXT"), Command.OK, 1);
    	
    	//Command for Summary Information
    	info = new Command(Translator.getMessage("JAVAAPPS_WM_INFO_SK"), Command.OK, 2);
    	addCommand(bmi);
    	addCommand(info);
    	
    }

    /**
	 * Initialize colors for WalkMate main screen. Colors for
	 * texts, lines, bars etc.
	 */
	protected void initializeColors() {
		/*
		 * Colors for lines
		 */
        COLOR_LINE_HEALTH = 0xbe42b8;

        /*
		 * Colors for texts - graph
		 */
        COLOR_TEXT_HEALTH = 0xbe42b8;
        COLOR_TEXT_AVERAGE = 0xffffff;
        COLOR_TEXT_PASTWEEK = 0x46545d;
        COLOR_TEXT_HEADLINES = 0x7c0a5b;
        /*
		 * Colors for bar
		 * (Health stuff)
		 */
        COLOR_BAR_HEALTH_TOP = 0xf677f0;
        COLOR_BAR_HEALTH_FRONT = 0xbe42b8;
        COLOR_BAR_HEALTH_SIDE = 0x633d62;
        COLOR_BAR_HEALTH_AFTER_TOP = 0xbe42b8;
        COLOR_BAR_HEALTH_AFTER_FRONT = 0x7b2777;
        COLOR_BAR_HEALTH_AFTER_SIDE = 0x442743;
	}

    /**
     * Initialize GUI object - images, colors, texts etc.
     *
     * @return boolean false if an image could not be loaded
     */
    public boolean start() {
        // initializeCoords runs after super.start(), so these positions are the ones in effect.
        if (!super.start()) {
            return false;
        }
        initializeCoords();
        return true;
    }

    /**
	 * Initialize sizes and placements for all objects on the screen
	 */
	protected void initializeCoords() {
        // The superclass values come first; only the text background positions change, giving 73
        // for small and 96 for big text.
        super.initializeCoords();
        
        coordsTextBackgroundY = 48;

        coordsLeftTextSmallY = coordsTextBackgroundY + 25;
        coordsLeftTextBigY = coordsTextBackgroundY + 48;

        coordsRightTextSmallY = coordsTextBackgroundY + 25;
        coordsRightTextBigY = coordsTextBackgroundY + 48;
    }

	/**
     * Initializes images for background, results background
     * and health man animation.
     *
     * @return boolean true upon successful initialization, false in case of exception
     */
    protected boolean initializeImages() {
        try {
            // The superclass loads its images first; the three below replace the background,
            // results background and health man.
            if (!super.initializeImages()) {
                return false;
            }

            imageBackground    = Image.createImage("/images/backgroundStyle.png");
            imageResultsBackground    = Image.createImage("/images/resultsBackgroundStyle.png");
            imageWalkingPersonHealth = Image.createImage("/images/walkingPersonPink.png");
       
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }
    
    /**
	 * Method to execute actions based on commands
	 *  
	 */			
	public void commandAction(Command command, Displayable displayable) {
		
		// If command was BMI, change Display to canvasbmi
		if (command == bmi) {
			// Saved so previousDisplay() can bring this screen back.
			previousDisplay = this.display;
			this.display.setCurrent(canvas);
		}else if(command == info){
			
			// If command was information, show Alert ScrollText
			previousDisplay = display;
			alertBmi = new BmiAlert(BMI_NAME, BMI_DESCRIPTION, this, display);
			display.setCurrent(alertBmi);
		}else{
			
			// Else execute super method GUI
			super.commandAction(command, displayable);
		}
	}
	
	// Method to return to the previous Display
	public void previousDisplay(){
		// previousDisplay is null until a BMI or info command or the first popup, so nothing
		// happens before then.
		if(previousDisplay != null){
			this.display = previousDisplay;
			this.display.setCurrent(this);
		}
	}
	
	// Show Notify to verify status Lock/Unlock Keypad
	protected void showNotify() {
		super.showNotify();
		
		// verify if keypad is unlocked
		 verifyStatus();
	}
	
	// Key pressed to verify Keypad Status
	protected void keyPressed(int keyCode) {
		
		// on key code -9999, verify keys status
		if (keyCode == -9999) {
			// Key code -9999 runs the same check as showNotify; every key still goes to the
			// superclass.
			verifyStatus();
		}		
		
		//Call super
		super.keyPressed(keyCode);
	}
	
	// Method to verify Keypad Status and show the BMI info popup once
	private void verifyStatus() {
		
		//If keysPad is unlocked
		if (this.display.flashBacklight(0)) {
			
			//Get BmiDatastore
			BmiDatastore data = new BmiDatastore();
			
			// if the data don't exists, shows the alert
			if (data.getSize(RECORDSTORE_POPUP) == 0) {
				previousDisplay = this.display;
				alertBmi = new BmiAlert(BMI_NAME, BMI_DESCRIPTION, this, eventListener, display);
				display.setCurrent(alertBmi);
				// save that the popup has been shown
				try {
					data.setInfo(null, 0, RECORDSTORE_POPUP);
				} catch (RecordStoreException rse) {
					System.out.println("Could not save data: " + rse.getMessage());
				}
			}
		} else {
			canvas.setDbComplete();
		}
	}
}
