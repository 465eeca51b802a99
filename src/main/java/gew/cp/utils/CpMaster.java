/*
 * Declares what a master object exposes to its helpers: its view context, Swing content pane and
 * check modifier, plus search, refresh, options and process-start operations that return nothing.
 */
package gew.cp.utils;

import gew.cp.CpCheckModifier;

import java.awt.Container;

import xcnf.core.context.ViewContext;

public interface CpMaster {
        public ViewContext getViewContext();

        public void doSearch();

        public void doSearchVgl();

        public void refreshAll(boolean refreshAuftraege, boolean refreshChecks);

        public void showOptions();

        public void startProcess();

        public Container getContentPane();

        public CpCheckModifier getCheckModifier();
    }
