package utils.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * A generic class to provide data during a Drag&Drop operation.
 */
public class TransferableGeneric<E extends Serializable> implements Transferable {

	/**
	 * The array is stored and returned as given, without copying.
	 */
	private DataFlavor[] m_supportedFlavors;
	private E m_transferData;

	public TransferableGeneric(E transferData, DataFlavor[] supportedFlavors) {
		m_transferData = transferData;
		m_supportedFlavors = supportedFlavors;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return m_supportedFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return TransferHandlerCustomExtend.isDataFlavorSupported(flavor, m_supportedFlavors);
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// A flavor outside the list throws before the conversion hook is reached.
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		//Note: the flavor could be something like DataFlavor(Class<ArrayList<String>>),
		// even when '<ArrayList<String>> m_transferData' is '<Collection<String>>'.
		return convertToRequestedFlavor(m_transferData, flavor);
	}

	/**
	 * Hook for subclasses. By default it returns the stored object unchanged, whatever flavor was
	 * requested.
	 */
	protected Object convertToRequestedFlavor(E transferData, DataFlavor flavor) {
		//Nothing to do by default.  Override to convert 'Collection<String>' to String[] (if the flavor is DataFlavor(Class<String[]>, ...)) 
		return transferData;
	}

}
