package com.lorvetro.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
   This class represents a reference to a locally allocated object, which
   is used in DnD operations that are internal to the application.
*/

public final class LocalObjectTransferable implements Transferable {
    private Object data;
    /**
     * This MIME type passes the object by reference, so the transfer only works inside the same
     * JVM. One flavor is shared by all instances.
     */
    private static DataFlavor dataFlavor = new DataFlavor("application/x-java-jvm-local-objectref; class=java.lang.Object", "Local Object");

    public LocalObjectTransferable(Object data) {
        this.data = data;
    }

    // Returns an array of supported data flavors.
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {dataFlavor};
    }

    // Returns whether or not the specified data flavor is supported.
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // The flavor must not be null, because equals is called on it.
        return flavor.equals(dataFlavor);
    }

    // Returns the Transferable's data in the requested DataFlavor
    public final Object getTransferData(DataFlavor flavor) {
        // Any other flavor yields null instead of throwing UnsupportedFlavorException.
        return (flavor.equals(dataFlavor) ? data : null);
    }

}
