/*
 * Lets the user edit one subtitle timestamp as four integer spinners: hours, minutes, seconds and
 * milliseconds. getTimestamp folds them into one millisecond count, and setTimestamp splits such a
 * count back into the four spinners. A change listener on each lower spinner carries a jump from
 * its maximum to its minimum, or the reverse, into the next higher spinner. The panel, each
 * spinner's text field and any component passed to the extend methods get a
 * TransferHandlerCopyPaste. Copy, drag and paste then exchange the timestamp as a text string in
 * SRTBlock's time format, and a right-click popup offers Copy, Paste and Clear.
 */
package gui;

import core.SRTBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utils.UtilsIO;
import utils.UtilsImages;
import utils.UtilsLogging;
import utils.UtilsLookAndFeel;
import utils.UtilsUI;
import utils.dnd.TransferHandlerCustomExtend;
import utils.dnd.TransferableGeneric;
import utils.exceptions.SyntaxException;
import utils.ui.JSpinnerEditable;
import utils.ui.JSpinnerEditable.SpinnerModelInt;

public class TimestampSRTPanel extends JPanel{

	private static final Icon ICON_COPY = UtilsImages.loadImageIcon("/resources/icons/copy-16.png");
	private static final Icon ICON_PASTE = UtilsImages.loadImageIcon("/resources/icons/paste-16.png");
	private static final Icon ICON_CLEAR = UtilsImages.loadImageIcon("/resources/icons/clear-16.png");
	
	private static final DataFlavor[] SUPPORTED_FLAVORS_STRING = new DataFlavor[]{DataFlavor.stringFlavor};
	private static final Color FIELD_BACKGROUND = Color.white;
	
	/**
	 * Held as fields so getTimestamp and setTimestamp can read and write all four parts; each is
	 * built by createSpinner.
	 */
	private JSpinner m_hours, m_minutes, m_seconds, m_millis;
	
	public TimestampSRTPanel(int hours,int minutes, int seconds, int milliSeconds){
		super(new GridLayout(2, 1));
		
		
		JLabel label = new JLabel("hrs : mins : secs , msecs");
		label.setFont(UtilsLookAndFeel.FONT_TITLES);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		add(label);
		
		JPanel panelContents = new JPanel(new GridLayout(1, 4));
		
		m_hours = createSpinner(0, SRTBlock.HOURS_MAX_VALUE, hours);
		
		m_minutes = createSpinner(0, 59, minutes);
		// Each listener starts from the constructor's value so the first change compares against
		// the value the spinner was created with.
		m_minutes.addChangeListener(createChangeListener(minutes, m_hours));
		
		m_seconds = createSpinner(0, 59, seconds);
		m_seconds.addChangeListener(createChangeListener(seconds, m_minutes));
		
		m_millis = createSpinner(0, 999, milliSeconds); 
		m_millis.addChangeListener(createChangeListener(milliSeconds, m_seconds));
		
		panelContents.add(m_hours);
		panelContents.add(m_minutes);
		panelContents.add(m_seconds);
		panelContents.add(m_millis);
		
		add(panelContents);
		
		// The handler is not stored; the copy, drag and popup code below reaches it again through
		// getTransferHandler().
		new TransferHandlerCopyPaste(this, true);
		
		
		Dimension dim = new Dimension(180, 45);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}
	
	/**
	 * The casts rely on the spinner models holding Integer values.
	 */
	public int getTimestamp(){
		return SRTBlock.timeValuesToMilliseconds(
				(Integer)(m_hours.getValue()), 
				(Integer)(m_minutes.getValue()), 
				(Integer)(m_seconds.getValue()), 
				(Integer)(m_millis.getValue())); 
	}
	
	public void setTimestamp(int milliseconds){
		// Index 0 holds hours, 1 minutes, 2 seconds and 3 milliseconds.
		int[] seperatedVals = SRTBlock.millisecondsToSeperateTimeValues(milliseconds);
		// Lower parts are set first: if setting one triggers a carry into a higher spinner, the
		// later explicit set of that spinner overwrites it. For example, millis going 999 to 0
		// bumps seconds, which is then replaced by seperatedVals[2].
		m_millis.setValue(seperatedVals[3]);
		m_seconds.setValue(seperatedVals[2]);
		m_minutes.setValue(seperatedVals[1]);
		m_hours.setValue(seperatedVals[0]);
	}
	
	public void reset(){
		setTimestamp(0);
	}
	
	public MouseListener getCopyPasteMouseListener(){
		// Both press and release are checked because platforms differ in which of the two events
		// reports isPopupTrigger.
		return new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent mevt) {
				showPopupIfPopupTrigger(mevt);
			}
			@Override
			public void mouseReleased(MouseEvent mevt) {
				showPopupIfPopupTrigger(mevt);
			}
		};
	}
	
	public MouseMotionListener getDragGestureMouseMotionListener(){
		return new MouseMotionAdapter(){
			@Override
			public void mouseDragged(MouseEvent e) {
				// The panel is always the drag source, so the dragged text is this panel's
				// timestamp whichever component the gesture started on.
				getTransferHandler().exportAsDrag(TimestampSRTPanel.this, e, TransferHandler.COPY);
			}	
		};
	}
	
	/**
	 * Gives comp a handler that exports this panel's timestamp and pastes into it, with validation
	 * on.
	 */
	public void extendTransferHandlerBehaviourTo(JComponent comp){
		new TransferHandlerCopyPaste(comp, true);
	}
	
	public void extendCompleteDnDBehaviourTo(JComponent comp){
		comp.addMouseListener(getCopyPasteMouseListener());
		comp.addMouseMotionListener(getDragGestureMouseMotionListener());
		extendTransferHandlerBehaviourTo(comp);
	}
	
	private JSpinner createSpinner(int min, int max, int value){
		SpinnerModelInt spinnerModel = new SpinnerModelInt(min, max, value);
		JSpinnerEditable spinner = new JSpinnerEditable(spinnerModel);
		
		JFormattedTextField valueField = spinner.getFormattedTextField(); 
		valueField.setBackground(FIELD_BACKGROUND);
		
		// Validation is off for the text field, so importData sees every string; text that does
		// not parse as a timestamp goes to m_replacedHandler instead of changing the panel.
		new TransferHandlerCopyPaste(valueField, false);
		return spinner;
	}
	
	/**
	 * Creates a listener that carries a wrap-around of the spinner's value over to the
	 * previous (more significant) spinner.
	 */
	private ChangeListener createChangeListener(int currentVal, final JSpinner prev){
		return new ChangeListener() {
			private int t_prevVal = currentVal;
			@Override
			public void stateChanged(ChangeEvent e) {
				SpinnerModelInt model = (SpinnerModelInt)(((JSpinner)e.getSource()).getModel());
				int currentValue = (Integer)(model.getValue());
				// A step from max straight to min, e.g. seconds 59 to 0, adds one to prev. Because
				// setting prev's model fires prev's own listener, minutes going 59 to 0 in turn
				// adds one to hours.
				if(t_prevVal == model.getMaxValue() && currentValue == model.getMinValue()){
					SpinnerModel modelPrev = prev.getModel();
					modelPrev.setValue(modelPrev.getNextValue());
				}else if(t_prevVal == model.getMinValue() && currentValue == model.getMaxValue()){
					SpinnerModel modelPrev = prev.getModel();
					modelPrev.setValue(modelPrev.getPreviousValue());
				}
				// Updated on every change, including carries and setTimestamp calls, so the next
				// comparison uses the latest value.
				t_prevVal = currentValue;
			}
		};
	}
	
	private boolean showPopupIfPopupTrigger(MouseEvent mevt){
		if(mevt.isPopupTrigger()){
			JPopupMenu popup = new JPopupMenu();
			popup.add(new AbstractAction("Copy", ICON_COPY){
				@Override
				public void actionPerformed(ActionEvent e) {
					getTransferHandler().exportToClipboard(TimestampSRTPanel.this, 
							Toolkit.getDefaultToolkit().getSystemClipboard(), 
							TransferHandler.COPY);		
				}	
			});
			// Paste is only offered when the clipboard holds a string that validates as a time.
			String stringValue = (String)UtilsIO.getSystemClipboard(SUPPORTED_FLAVORS_STRING[0]);
			if(stringValue != null && SRTBlock.validateTimeString(stringValue)){
				popup.add(new AbstractAction("Paste", ICON_PASTE){
					@Override
					public void actionPerformed(ActionEvent e) {
						try{
							// The clipboard is read again at click time, so its contents may have
							// changed since the popup opened; a resulting SyntaxException is
							// swallowed and the timestamp left unchanged.
							setTimestamp(SRTBlock.timeToMilliseconds((String)UtilsIO.getSystemClipboard(SUPPORTED_FLAVORS_STRING[0])));
						}catch(SyntaxException ex){/* Should not happen*/}
					}	
				});
			}
			popup.addSeparator();
			popup.add(new AbstractAction("Clear", ICON_CLEAR){
				@Override
				public void actionPerformed(ActionEvent e) {
					reset();
				}	
			});
			popup.show(mevt.getComponent(), mevt.getX(), mevt.getY());
			// The return value tells whether a popup was shown; the mouse listeners ignore it.
			return true;
		}else{
			return false;
		}
	}

	
	/**
	 * Demo window showing the panel above a text pane with two sample time strings to drag or
	 * copy.
	 */
	public static void main(String[] args){
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e){
			UtilsLogging.log(TimestampSRTPanel.class, e);
		}
		
		TimestampSRTPanel timestampPanel = new TimestampSRTPanel(0, 0, 0, 0);
		
		JTextPane textPane = new JTextPane();
		textPane.setText("232:23:45,666\n1232:23:45,666");
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add("North", timestampPanel);
		mainPanel.add("Center", new JScrollPane(textPane));
		
		JFrame parentFrame = new JFrame();
		parentFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		parentFrame.getContentPane().add(mainPanel);
		parentFrame.setSize(640, 480);
		UtilsUI.centerComponentOnScreen(parentFrame);
		parentFrame.setVisible(true);
	}
	
	
	private class TransferHandlerCopyPaste extends TransferHandlerCustomExtend{
		public TransferHandlerCopyPaste(JComponent overridenComponent, boolean validateTransferData) {
			super(overridenComponent, SUPPORTED_FLAVORS_STRING, validateTransferData);
		}
		
		@Override
		public Transferable createTransferable(JComponent c) {
			// The component argument is ignored; the payload is always this panel's timestamp,
			// formatted by SRTBlock.millisecondsToTime.
			return new TransferableGeneric<String>(SRTBlock.millisecondsToTime(getTimestamp()), SUPPORTED_FLAVORS_STRING);
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Adds copy and move to whatever source actions the superclass already reports for c.
			return TransferHandler.COPY_OR_MOVE | super.getSourceActions(c);
		}
		
		@Override
		public boolean validateTransferData(Transferable transferable,
				Object transferData, DataFlavor flavorPreferred) {
			// A string is accepted exactly when SRTBlock.timeToMilliseconds parses it without a
			// SyntaxException.
			String value = (String)transferData;
			try{
				SRTBlock.timeToMilliseconds(value);
				return true;
			}catch(SyntaxException ex){
				return false;
			}
		}
		
		@Override
		public boolean importData(Component comp, Transferable transferable,
				Object transferData, DataFlavor usedFlavor) {
			String value = (String)transferData;
			try{
				setTimestamp(SRTBlock.timeToMilliseconds(value));
				return true;
			}catch(SyntaxException ex){
				// Unparseable text is handed to the handler this one replaced, which decides
				// whether the import succeeds.
				return m_replacedHandler.importData((JComponent)comp, transferable);
			}
		}
	}
	
}
