/*
 * Controls drops on a Swing component: an import succeeds only when a provided flavor is in a
 * fixed supported list and, when validation is on, the subclass accepts the fetched data. Export
 * (drag, clipboard, source actions) goes to the handler this one replaced, or to the
 * TransferHandler default when there is none. canImport(TransferSupport) and both importData
 * overrides pick a flavor with getPreferredFlavor, then fetch and optionally validate the data
 * with getValidatedTransferData. Only the import paths then pass the data to the subclass. The
 * component constructor installs this handler plus a DropTarget whose listener forwards drag
 * events to the earlier target but performs drops itself.
 */
package utils.dnd;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import utils.UtilsLogging;

public abstract class TransferHandlerCustomExtend extends TransferHandler {

	/**
	 * Receives every export call; null means TransferHandler's own behaviour is used.
	 */
	protected TransferHandler m_replacedHandler;
	private DataFlavor[] m_dropSupportedFlavors;
	private boolean m_validateTransferData;

	/**
	 * Drag events go to the drop target the component had when this listener was built; drops go
	 * straight to the component's current TransferHandler.
	 */
	public static class DropTargetListenerCustom implements DropTargetListener {

		private DropTarget m_replacedTarget;

		public DropTargetListenerCustom(JComponent component) {
			// Runs before the new DropTarget in the constructor is attached, so this captures the
			// earlier target rather than the new one.
			m_replacedTarget = component.getDropTarget();
		}

		@Override
		public void drop(DropTargetDropEvent dtde) {
			Component component = ((DropTarget) dtde.getSource()).getComponent();
			if (component instanceof JComponent) {
				// The drop is accepted first; dropComplete then reports whether importData
				// actually succeeded.
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE); 
				dtde.dropComplete(((JComponent) component).getTransferHandler().importData((JComponent) component, dtde.getTransferable()));
			}
		}

		@Override
		public void dragEnter(DropTargetDragEvent dtde) {
			// Forwarding lets the earlier target handle drag events.
			m_replacedTarget.dragEnter(dtde);
		}

		@Override
		public void dragOver(DropTargetDragEvent dtde) {
			m_replacedTarget.dragOver(dtde);
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent dtde) {
			m_replacedTarget.dropActionChanged(dtde);
		}

		@Override
		public void dragExit(DropTargetEvent dte) {
			m_replacedTarget.dragExit(dte);
		}
	}

	public TransferHandlerCustomExtend(TransferHandler handlerReplaced, DataFlavor[] dropSupportedFlavors, boolean dataValidationEnabled) {
		m_replacedHandler = handlerReplaced;
		m_dropSupportedFlavors = dropSupportedFlavors;
		m_validateTransferData = dataValidationEnabled;
	}

	public TransferHandlerCustomExtend(JComponent component, DataFlavor[] dropSupportedFlavors, boolean dataValidationEnabled) {
		// this() reads the old handler before setTransferHandler(this) replaces it; otherwise
		// m_replacedHandler would be this object and each export method would call itself forever.
		this(component.getTransferHandler(), dropSupportedFlavors, dataValidationEnabled);
		component.setTransferHandler(this);
		new DropTarget(component, new DropTargetListenerCustom(component));
	}

	public TransferHandlerCustomExtend(DataFlavor[] dropSupportedFlavors, boolean dataValidationEnabled) {
		// The cast selects the TransferHandler constructor, because a bare null would also match
		// the JComponent one.
		this((TransferHandler)null, dropSupportedFlavors, dataValidationEnabled);
	}


	public void enableTransferDataValidation(boolean value) {
		m_validateTransferData = value;
	}

	/**
	 * Only called when validation is enabled; returning false rejects both canImport and the
	 * import.
	 */
	protected abstract boolean validateTransferData(Transferable transferable, Object transferData, DataFlavor flavor);

	/**
	 * Gets data already fetched for the chosen flavor; its return value becomes the result of the
	 * import.
	 */
	protected abstract boolean importData(Component comp, Transferable transferable, Object transferData, DataFlavor flavor);

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		// Unlike the two-argument overload, this can reach the Transferable, so the data is
		// fetched and validated while the drag is still in progress.
		return canImportWhenTransferableIsGiven(support.getTransferable(), support.getDataFlavors());
	}
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferableDropFlavors) {
		// This method cannot be guaranteed to work because of the need to access
		// the Transferable to validate the data. So just check whether any of the
		// provided flavors are supported at all.
		return getPreferredFlavor(transferableDropFlavors, m_dropSupportedFlavors) != null;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		return importData(support.getComponent(), support.getTransferable(), support.getDataFlavors());
	}

	@Override
	public boolean importData(JComponent comp, Transferable transferable) {
		// Uses the transferable's own flavor list as the provided flavors.
		return importData(comp, transferable, transferable.getTransferDataFlavors());
	}

	@Override
	public int getSourceActions(JComponent c) {
		if (m_replacedHandler == null) {
			return super.getSourceActions(c);
		} else {
			return m_replacedHandler.getSourceActions(c);
		}		
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
		if (m_replacedHandler == null) {
			super.exportToClipboard(comp, clip, action);
		} else {
			m_replacedHandler.exportToClipboard(comp, clip, action);
		}
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		if (m_replacedHandler == null) {
			super.exportAsDrag(comp, e, action);
		} else {
			m_replacedHandler.exportAsDrag(comp, e, action);
		}
	}


	/**
	 * Returns false when no flavor matches, the data is null, fetching throws, or validation
	 * rejects the data.
	 */
	private boolean importData(Component comp, Transferable transferable, DataFlavor[] providedFlavors) {
		// Choose a single data flavor
		DataFlavor flavorPreferred = getPreferredFlavor(providedFlavors, m_dropSupportedFlavors);
		if (flavorPreferred == null) {
			return false;
		}
		Object transferData = getValidatedTransferData(transferable, flavorPreferred); 
		if (transferData == null) {
			return false;
		}
		return importData(comp, transferable, transferData, flavorPreferred);
	}


	/**
	 * Same steps as the private importData but stops before the subclass import; the fetched data
	 * is discarded.
	 */
	private boolean canImportWhenTransferableIsGiven(Transferable transferable, DataFlavor[] providedFlavors) {
		// Choose a single data flavor
		DataFlavor flavorPreferred = getPreferredFlavor(providedFlavors, m_dropSupportedFlavors);
		if (flavorPreferred == null) {
			return false;
		}
		Object transferData = getValidatedTransferData(transferable, flavorPreferred); 
		if (transferData == null) {
			return false;
		}
		return true;
	}


	/**
	 * Any exception is logged and, like null data or failed validation, yields null.
	 */
	private Object getValidatedTransferData(Transferable transferable, DataFlavor flavorPreferred) {
		// Get the provided data
		try {
			Object transferData = transferable.getTransferData(flavorPreferred);
			if (transferData == null) {
				return null;
			}
			// Short-circuits, so the validator is never called while validation is disabled.
			if (!m_validateTransferData || validateTransferData(transferable, transferData, flavorPreferred)) {
				return transferData;
			}
		} catch (Exception ex) {
			UtilsLogging.log(TransferHandlerCustomExtend.class, ex);
		}
		// An exception was thrown or data is not valid.
		return null;
	}

	/**
	 * Follows the provider's order, so its preference wins: provided [A, B] with supported [B, A]
	 * returns A.
	 */
	private static DataFlavor getPreferredFlavor(DataFlavor[] providedFlavors, DataFlavor[] supportedFlavors) {
		//choose a provided Flavor that is supported
		for (DataFlavor flavorProvided : providedFlavors) {
			if (isDataFlavorSupported(flavorProvided, supportedFlavors)) {
				//use the first supported flavor that was provided
				return flavorProvided;
			}
		}
		return null;
	}


	/**
	 * Compares with DataFlavor.equals.
	 */
	public static boolean isDataFlavorSupported(DataFlavor flavorProvided, DataFlavor[] supportedFlavors) {
		for (DataFlavor flavorSupported : supportedFlavors) {
			if (flavorSupported.equals(flavorProvided)) {
				return true;
			}
		}
		return false;
	}

}
