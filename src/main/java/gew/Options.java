/*
 * Holds GEW option values from an options view panel and applies them to the desktop. load builds
 * the panel, passing the view name through the settings' name modifier when one is set. doOptions
 * reopens that panel in a dialog. Both end in setOptions, which reads row 0 of the panel's model
 * into the static render and view types, the full-screen flag and the frame states. load must run
 * before doOptions, since setOptions dereferences myOptionsPanel.
 */
package gew;

import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class Options {
	private static final Logger LOGGER = LoggerFactory.getLogger(Options.class);
	/**
	 * Passed to openOptions by doOptions; null until setLocator is called.
	 */
	private static Component myLocator;
	private static ViewPanel myOptionsPanel;
	private static int mwRenderType;

	private Options() {
	}

	public static void setLocator(Component loc) {
		myLocator = loc;
	}

	public static void load(ViewContext ctx) {
		String modifierView = "GEW_OPTIONS";
		if (XCNFSettings.getInstance().getViewNameModifier() != null) {
			modifierView = XCNFSettings.getInstance().getViewNameModifier().modifyViewName(modifierView);
		}
		myOptionsPanel = XViewDialogs.initOptions(ctx, modifierView, null, ViewContexts.getLayoutProfileFor(ctx), "0");
		setOptions();
	}

	public static void doOptions(ViewContext ctx) {
		String modifierView = "GEW_OPTIONS";
		// Uses the unmodified view name and reuses the panel built by load; the settings are
		// reapplied only when the dialog returns a panel.
		ViewPanel columnPanel = XViewDialogs.openOptions(ctx, myLocator, modifierView, myOptionsPanel, ViewContexts.getLayoutProfileFor(ctx), "0", true);
		if (columnPanel != null) setOptions();
	}

	private static void setOptions() {
		ViewModel model = myOptionsPanel.getViewModel();
		Integer renderType = (Integer) ViewModels.getValueAtQuietly(model, 0, "MW_RENDER_TYPE", Integer.class);
		setMwRenderType(renderType != null ? renderType : 0);
		Integer ansichtType = (Integer) ViewModels.getValueAtQuietly(model, 0, "MW_ANSICHT_TYPE", Integer.class);
		setMwAnsichtType(ansichtType != null ? ansichtType : 0);
		// Only an explicit TRUE counts, so a missing or null VOLLBILD value means false; it goes
		// both to the static flag and to every open internal frame.
		Boolean vollbild = Boolean.TRUE.equals(ViewModels.getValueAtQuietly(model, 0, "VOLLBILD", Boolean.class));
		XcnfInternalFrame.vollbild = vollbild;
		if (XcnfInternalFrame.getDesktop() != null) {
			for (JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
				try {
					// A vetoed resize is logged and the loop goes on with the next frame.
					frame.setMaximum(vollbild);
				}
				catch (PropertyVetoException exc) {
					Loggers.logIgnoredThrowable(LOGGER, exc);
				}
			}
		}
		XcnfRenderer.recreateBorders();
	}

	public static int getMwRenderType() {
		return mwRenderType;
	}

	private static void setMwRenderType(int rt) {
		mwRenderType = rt;
	}

	/**
	 * Stays 2 until the first setOptions, which replaces it with the model value, or with 0 when
	 * that value is null.
	 */
	private static int mwAnsichtType = 2;

	public static int getMwAnsichtType() {
		return mwAnsichtType;
	}

	public static void setMwAnsichtType(int at) {
		mwAnsichtType = at;
	}
}
