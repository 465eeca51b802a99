package gew;

/**
 * "Messgrößen berechnen" with the formulas of the context asked for in GEW_PAR_BER_DIALOG, as {@link CmdPanelGewProbe}
 * does it: cmd panel of the ion balance view GEW_IONEN.
 */
public class CmdPanelGewProbeIonen extends CmdPanelGewProbe {

	private static final long serialVersionUID = 1L;
}
