package tol.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

    /**
     * ParameterActionListener is used for Swing ActionListeners - adds an extra parameter
     */
    abstract class ParameterActionListener implements ActionListener {
        /**
         * Set once at construction and available to subclasses in actionPerformed.
         */
        String param;

        public ParameterActionListener(String param) {
            this.param = param;
        }

        public abstract void actionPerformed(ActionEvent evt);

    }
