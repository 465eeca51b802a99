/*
 * Shows a tree of BDO types on the left and, for the selected type, its view panel on the right of
 * a split pane. The constructor reads valid types that have a table from GEW_SL_BDO_TYP and keeps
 * those whose view may be viewed. Each kept type becomes a leaf node plus a UICreator keyed by its
 * name. Selecting a node looks up that creator and replaces the right side. Split pane size and
 * divider come from xcnf_view_layout per layout profile and are saved back through the tree's
 * popup menu.
 */
package garvenor.dt.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import wfis.dt.WFISErrorHandler;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.workspace.UICreator;

/**
 * BDO-Browser.
 */
public final class BdoBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	final ViewContext ctx;
	/**
	 * Keyed by BDO type name, which is also the node label; two types with the same name share one
	 * entry, and the later one wins.
	 */
	private final Map<String, UICreator> creators = new TreeMap<>();
	private final JXTree tree;
	private final JSplitPane mySplitPane;

	/**
	 * Constructor BdoBrowser
	 */
	public BdoBrowser(ViewContext ctx) {
		super(new BorderLayout());
		this.ctx = Objects.requireNonNull(ctx);
		// registerBDOs also fills creators, so it must run before any selection event can look one
		// up.
		tree = registerBDOs();
		Component leftComp = new JScrollPane(tree);
		JPanel rightComp = new JPanel();
		rightComp.setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftComp, rightComp);
		mySplitPane = splitPane;
		addContextMenue(tree);
		splitPane.setOneTouchExpandable(true);
		// Applies the stored or default size and divider before the pane is added and shown.
		doLoadLayout(splitPane);
		splitPane.setContinuousLayout(false);
		add(splitPane, BorderLayout.CENTER);
		final JPanel thisPanel = this;
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			// start with no right comp
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getPath();
				Object last = path.getLastPathComponent();
				Component right = null;
				// The root is a plain DefaultMutableTreeNode, so selecting it, or a type without a
				// creator, shows an empty panel.
				if (last instanceof BdoTreeNode) {
					BdoTreeNode node = (BdoTreeNode) last;
					String bdoTypName = node.toString();
					UICreator creator = getCreator(bdoTypName);
					if (null != creator) {
						right = creator.createUI(null);
					}
				}
				if (null == right) {
					right = new JPanel();
				}
				rightComp.removeAll();
				rightComp.add(right, BorderLayout.CENTER);
				// Keeps the divider where the user left it while the right component is set again.
				int l = splitPane.getDividerLocation();
				splitPane.remove(rightComp);
				splitPane.setRightComponent(rightComp);
				splitPane.setDividerLocation(l);
				thisPanel.repaint();
			}
		});
	}

	/**
	 * The popup is checked on both press and release because platforms differ in which event is
	 * the popup trigger.
	 */
	private void addContextMenue(Component component) {
		Action layoutAction = new AbstractAction(Labels.saveLayoutLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				doSaveLayout();
			}
		};
		final JPopupMenu menu = new JPopupMenu("Standard-Kommandos");
		final Component cc = component;
		menu.add(layoutAction);
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					menu.show(cc, event.getX(), event.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent event) {
				if (event.isPopupTrigger()) {
					menu.show(cc, event.getX(), event.getY());
				}
			}
		};
		component.addMouseListener(mouseListener);
	}

	/**
	 * Stores width, height and divider location under the current layout profile. It counts
	 * existing rows first, inserts with expert_level 4 when there is none and updates otherwise.
	 * Both statements take parameters in the same order (width, height, divider, profile), so one
	 * argument list fits either.
	 */
	private void doSaveLayout() {
		try {
			Dimension dim = mySplitPane.getSize();
			Integer xWidth = dim.width;
			Integer yBottom = dim.height;
			Integer yTop = mySplitPane.getDividerLocation();
			String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
			int viewLayoutCount = SqlExecutor.selectSingleValue(ctx.getDataSource(),
					"select count(*) from xcnf_view_layout where profile_nr=? and view_name='$BDO-Browser' " +
							"and context='$sys'", Integer.class, layoutProfile);
			String sql = (viewLayoutCount == 0) ? "insert into xcnf_view_layout" +
					"(view_name,context,x_width,y_bottom,y_top,expert_level,profile_nr)" +
					"values('$BDO-Browser','$sys',?,?,?,4,?)" :
					"update xcnf_view_layout set x_width=?,y_bottom=?,y_top=? " +
							"where profile_nr=? and view_name='$BDO-Browser' and context='$sys'";
			SqlExecutor.executeCmdInTransaction(ctx, sql, xWidth, yBottom, yTop, layoutProfile);
		} catch (SQLException exc) {
			Global.err(ctx, "can't save BDO-Browser Layout", exc);
		}
	}

	/**
	 * Falls back to width 800, height 280 and divider 240 when no row exists or the query fails.
	 * For example, a stored row (1000, 300, 250) gives a preferred size of 1000x300 with the
	 * divider at 250.
	 */
	private void doLoadLayout(JSplitPane splitPane) {
		String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
		String cmd = "select x_width,y_bottom,y_top from xcnf_view_layout " +
				"where profile_nr=? and view_name='$BDO-Browser' and context='$sys'";
		int xWidth = 800;
		int yBottom = 280;
		int yTop = 240;
		Object[] layoutSizes = null;
		try {
			layoutSizes = SqlExecutor.selectMultipleValues(
					ctx, cmd, 3, layoutProfile);
		} catch (SQLException exc) {
			Global.err(ctx, "can't load BDO-Browser Layout", exc);
		}
		if (layoutSizes != null) {
			// Values are read as Number whatever numeric type the driver returns, then narrowed
			// with intValue.
			xWidth = ((Number) layoutSizes[0]).intValue();
			yBottom = ((Number) layoutSizes[1]).intValue();
			yTop = ((Number) layoutSizes[2]).intValue();
		}
		splitPane.setDividerLocation(yTop);
		splitPane.setDividerSize(2);
		splitPane.setPreferredSize(new Dimension(xWidth, yBottom));
	}

	/**
	 * Searches the root's direct children in order. If no type number matches, it returns null and
	 * leaves the selection unchanged.
	 */
	private BdoTreeNode changeToNode(int typeNr) {
		// must produce a tree select event in order to produce a view
		int rows = tree.getModel().getChildCount(tree.getModel().getRoot());
		for (int i = 0; i < rows; i++) {
			Object child = tree.getModel().getChild(tree.getModel().getRoot(), i);
			if (child instanceof BdoTreeNode) {
				BdoTreeNode bdoTreeNode = (BdoTreeNode) child;
				if (bdoTreeNode.typeNr == typeNr) {
					// the root node has index #0,
					// therefore row of bdoTreeNode is i+1
					tree.setSelectionRow(i + 1);
					return bdoTreeNode;
				}
			}
		}
		return null;
	}

	/**
	 * Rows whose TABELLE view is not viewable in this context get neither a node nor a creator.
	 * Nodes follow the view model's row order.
	 */
	private JXTree registerBDOs() {
		String name = "BDOs";
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode("BDOs");
		String cond = "nvl(GUELTIG,0)<>0 and TABELLE is not null";
		ViewModel viewModel = ViewModelGenerators.generateViewModel(ctx, "GEW_SL_BDO_TYP", cond);
		int typeNrColumnIndex = viewModel.findColumn("BDO_TYP_NR");
		int typeNameColumnIndex = viewModel.findColumn("NAME");
		int viewNameColumnIndex = viewModel.findColumn("TABELLE");
		int rows = viewModel.getRowCount();
		for (int row = 0; row < rows; row++) {
			String viewName = (String) viewModel.getValueAt(row, viewNameColumnIndex);
			if (ViewContexts.isViewableAllowed(ctx, viewName)) {
				Number bdoTypeNr = (Number) viewModel.getValueAt(row, typeNrColumnIndex);
				String bdoTypeName = (String) viewModel.getValueAt(row, typeNameColumnIndex);
				treeRoot.add(new BdoTreeNode(bdoTypeNr.intValue(), bdoTypeName, viewName));
				registerCreator(bdoTypeName, new ViewPanelUICreator(ctx, viewName, true));
			}
		}
		JXTree bdoTree = new JXTree(treeRoot);
		bdoTree.setToggleClickCount(1);
		return bdoTree;
	}

	/**
	 * Row 1 is the first BDO type below the root; the resulting selection event fills the right
	 * side.
	 */
	public void preselect() {
		tree.setSelectionRow(1);
	}

	private void registerCreator(String name, UICreator creator) {
		if (name != null) {
			creators.put(name, creator);
		}
	}

	private UICreator getCreator(String name) {
		return (null == name) ? null : creators.get(name);
	}

	/**
	 * Selecting the node first shows the type's view on the right. A new record is then inserted
	 * and committed in the master panel, and its default detail is opened. Returns null if the
	 * type is absent, the view is not viewable, or an error occurs.
	 */
	public ViewPanel createAndOpenBdoFor(int typeNr) {
		BdoTreeNode bdoTreeNode = changeToNode(typeNr);
		return (bdoTreeNode != null) ? insertNewAndOpenForView(bdoTreeNode.viewName) : null;
	}

	private ViewPanel insertNewAndOpenForView(String name) {
		ViewPanel detailViewPanel = null;
		try {
			ViewPanel masterViewPanel = ViewCreator.getSingleton().makeOrFindViewPanel(ctx, name);
			if (masterViewPanel.getViewDesc().isViewable()) {
				masterViewPanel.doInsert();
				masterViewPanel.doCommit();
				detailViewPanel = masterViewPanel.openDefaultDetail(false);
			} else {
				String title = "Zugriffskontrolle";
				String msg = "Zugriff auf View '" +
						masterViewPanel.getViewDesc().getViewName() + "' nicht erlaubt.";
				JOptionPane.showMessageDialog(Global.getMainFrame(),
						msg, title, JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception exc) {
			// Errors are reported through WFISErrorHandler, and the method still returns null.
			WFISErrorHandler.handle("Es ist ein Fehler aufgetreten.", exc);
		}
		return detailViewPanel;
	}

	/**
	 * Tree-Node type BdoTreeNode.
	 */
	static final class BdoTreeNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		/**
		 * typeNr is matched by changeToNode and viewName is opened by insertNewAndOpenForView.
		 * toString supplies typeName, which the tree displays and the selection listener uses as
		 * the key into creators.
		 */
		int typeNr;
		String typeName;
		String viewName;

		public BdoTreeNode(int typeNr, String typeName, String viewName) {
			this.typeNr = typeNr;
			this.typeName = typeName;
			this.viewName = viewName;
		}

		/**
		 * @see javax.swing.tree.TreeNode#isLeaf()
		 */
		@Override
		public boolean isLeaf() {
			// Together with getAllowsChildren returning false, this makes the tree always draw the
			// node as a leaf.
			return true;
		}

		/**
		 * @see javax.swing.tree.TreeNode#getAllowsChildren()
		 */
		@Override
		public boolean getAllowsChildren() {
			return false;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return typeName;
		}
	}
}
