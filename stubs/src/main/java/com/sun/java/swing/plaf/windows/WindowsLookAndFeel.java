// Stand-in for the JDK's Windows look and feel, which Linux JDKs lack. As the real one does off
// Windows, it reports itself unsupported, so UIManager.setLookAndFeel(new WindowsLookAndFeel())
// throws UnsupportedLookAndFeelException and the default look stays.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {
    @Override public String getName() { return "Windows"; }
    @Override public String getID() { return "Windows"; }
    @Override public String getDescription() { return "The Windows look and feel (unsupported stand-in)"; }
    @Override public boolean isNativeLookAndFeel() { return false; }
    @Override public boolean isSupportedLookAndFeel() { return false; }
}
