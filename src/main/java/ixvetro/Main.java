/*
 * Starts the application by showing a SyncFrame window, 640 by 520 pixels and centered on screen,
 * that exits the program when closed.
 */
package ixvetro;

import gui.SyncFrame;

import javax.swing.JFrame;

import utils.UtilsUI;

public class Main {

	public static void main(String[] args){
		JFrame applicationFrame = new SyncFrame();
		applicationFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applicationFrame.setSize(640, 520);
		UtilsUI.centerComponentOnScreen(applicationFrame);
		applicationFrame.setVisible(true);
		applicationFrame.requestFocus();
	}
}
