// Stand-in for the xcnf host framework's ViewDesc (not the maker's code): one XCNF_VIEW row and the view's display settings.
package xcnf.core.view;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;

public class ViewDesc implements Cloneable {

    public String layoutContext;
    /** The view's selector descs (SELECTOR_TYPE), set by the model generator. */
    public SelectorDesc[] sd = new SelectorDesc[0];
    private String viewName, title, selectText, whereText, orderBy, tableName, keySequence;
    private String[] keyColumns = new String[0];
    private String modelType, modelParams, panelType, panelParams, cmdPanelType, selectorType,
            selectorParams, updaterType, updaterParams, validatorType, validatorParams, frameModifierType,
            frameModifierParams, viewModifierType, selPanelType, pasteDesc, usrWhere, columnLayout = "";
    private Object cmdPanelParams;
    private boolean selectFirst, editable = true, viewable = true, viewTable = true, stdButtons = true,
            refreshButton = true, selectButton = true, sortButton = true, tabbedPane = true;
    private int selectMax, selectInterval, detailType, xWidth, yBottom;
    private LinkDesc[] linkDescs;

    public static ViewDesc load(ViewContext ctx, String viewName) {
        try (Connection c = ctx.getDataSource().getConnection();
                PreparedStatement ps = c.prepareStatement(
                        "SELECT * FROM XCNF_VIEW WHERE VIEW_NAME IN (?, ?) ORDER BY LENGTH(VIEW_NAME) DESC")) {
            ps.setString(1, viewName);
            ps.setString(2, viewName + "@" + XCNFSettings.getInstance().getSystemType()); // the system type's own row first
            ViewDesc d = new ViewDesc();
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new IllegalArgumentException("Sicht " + viewName + " ist nicht konfiguriert.");
                }
                d.viewName = viewName;
                d.title = rs.getString("TITLE");
                d.selectText = rs.getString("SELECT_TEXT");
                d.whereText = rs.getString("WHERE_TEXT");
                d.orderBy = rs.getString("ORDER_BY");
                d.tableName = rs.getString("TABLE_NAME");
                String keys = rs.getString("KEY_COLUMNS");
                d.keyColumns = keys == null || keys.isBlank() ? new String[0] : keys.trim().split("\\s*,\\s*");
                d.keySequence = rs.getString("KEY_SEQUENCE");
                d.modelType = rs.getString("MODEL_TYPE");
                d.modelParams = rs.getString("MODEL_PARAMS");
                d.panelType = rs.getString("PANEL_TYPE");
                d.panelParams = rs.getString("PANEL_PARAMS");
                d.cmdPanelType = rs.getString("CMD_PANEL_TYPE");
                d.cmdPanelParams = rs.getString("CMD_PANEL_PARAMS");
                d.selectorType = rs.getString("SELECTOR_TYPE");
                d.selectorParams = rs.getString("SELECTOR_PARAMS");
                d.updaterType = rs.getString("UPDATER_TYPE");
                d.updaterParams = rs.getString("UPDATER_PARAMS");
                d.validatorType = rs.getString("VALIDATOR_TYPE");
                d.validatorParams = rs.getString("VALIDATOR_PARAMS");
                d.frameModifierType = rs.getString("FRAME_MODIFIER_TYPE");
                d.frameModifierParams = rs.getString("FRAME_MODIFIER_PARAMS");
                d.viewModifierType = rs.getString("VIEW_MODIFIER_TYPE");
                d.selectFirst = rs.getInt("SELECT_FIRST") == 1;
                d.editable = rs.getInt("EDITABLE") != 0;
            }
            return d;
        } catch (SQLException e) {
            throw new IllegalStateException("Sicht " + viewName + " nicht ladbar: " + e.getMessage(), e);
        }
    }

    /** The view's SELECT text with its fixed condition. */
    public static String loadQuery(ViewContext ctx, String viewName) {
        return load(ctx, viewName).getQuery();
    }

    public static void loadViewLayout(ViewContext ctx, ViewDesc desc, String viewName, String profile, boolean user) {
        // no stored layouts here: the view keeps its defaults
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ViewDesc desc = new ViewDesc();

        public Builder viewName(String name) {
            desc.viewName = name;
            return this;
        }

        public ViewDesc build() {
            return desc;
        }
    }

    public ViewDesc makeClone(ViewContext ctx) throws CloneNotSupportedException {
        return (ViewDesc) super.clone();
    }

    public LinkDesc[] getLinkDescs(ViewContext ctx) {
        if (linkDescs == null) {
            linkDescs = LinkDesc.load(ctx, viewName);
        }
        return linkDescs;
    }

    /** SELECT_TEXT with WHERE_TEXT: what modifiers and SqlSplitter work on. */
    public String getQuery() {
        return whereText == null || whereText.isBlank() ? selectText : selectText + " WHERE " + whereText;
    }

    /** A query ending in a top-level WHERE keeps that as the fixed condition (and-ed with the others). */
    public void setQuery(String query) {
        SqlSplitter s = new SqlSplitter();
        s.parseSql(query);
        String where = s.getWhere(false).trim();
        String q = query.trim();
        boolean split = !where.isEmpty() && q.endsWith(where);
        selectText = split ? q.substring(0, q.length() - where.length()).trim().replaceFirst("(?i)where$", "") : query;
        whereText = split ? where : null;
    }

    public boolean hasUpdateRight() {
        return editable;
    }

    public boolean hasPrivilegedRight() {
        return true;
    }

    public boolean hasAdminRight() {
        return true;
    }

    public boolean hasIgnoreAcRight() {
        return true;
    }

    public String getViewName() { return viewName; }
    public String getTitle() { return title; }
    public String getViewTitle() { return title != null ? title : viewName; }
    public void setViewTitle(String t) { title = t; }
    public String getSelectText() { return selectText; }
    public String getWhereText() { return whereText; }
    public String getOrderBy() { return orderBy; }
    public void setViewOrder(String o) { orderBy = o; }
    public String getTableName() { return tableName; }
    public String[] getKeyColumns() { return keyColumns; }
    public String getKeySequence() { return keySequence; }
    public String getModelType() { return modelType; }
    public void setModelType(String t) { modelType = t; }
    public String getModelParams() { return modelParams; }
    public void setModelParams(String p) { modelParams = p; }
    public String getPanelType() { return panelType; }
    public void setPanelType(String t) { panelType = t; }
    public String getPanelParams() { return panelParams; }
    public String getCmdPanelType() { return cmdPanelType; }
    public void setCmdPanelType(String t) { cmdPanelType = t; }
    /** CMD_PANEL_PARAMS, or any object a caller hands to its command panel. */
    public Object getCmdPanelParams() { return cmdPanelParams; }
    public void setCmdPanelParams(Object p) { cmdPanelParams = p; }
    public String getSelectorType() { return selectorType; }
    public String getSelectorParams() { return selectorParams; }
    public String getUpdaterType() { return updaterType; }
    public String getUpdaterParams() { return updaterParams; }
    public String getValidatorType() { return validatorType; }
    public String getValidatorParams() { return validatorParams; }
    public String getFrameModifierType() { return frameModifierType; }
    public String getFrameModifierParams() { return frameModifierParams; }
    public String getViewModifierType() { return viewModifierType; }
    public String getSelPanelType() { return selPanelType; }
    public void setSelPanelType(String t) { selPanelType = t; }
    public String getPasteDesc() { return pasteDesc; }
    public void setPasteDesc(String p) { pasteDesc = p; }
    public String getUsrWhere() { return usrWhere; }
    public void setUsrWhere(String w) { usrWhere = w; }
    public boolean isSelectFirst() { return selectFirst; }
    public void setSelectFirst(boolean b) { selectFirst = b; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean b) { editable = b; }
    public boolean isViewable() { return viewable; }
    public void setViewable(boolean b) { viewable = b; }
    public boolean isViewTable() { return viewTable; }
    public void setViewTable(boolean b) { viewTable = b; }
    public boolean hasStdButtons() { return stdButtons; }
    public void setStdButtons(boolean b) { stdButtons = b; }
    public boolean hasRefreshButton() { return refreshButton; }
    public void setRefreshButton(boolean b) { refreshButton = b; }
    public void setSelectButton(boolean b) { selectButton = b; }
    public void setSortButton(boolean b) { sortButton = b; }
    public void setTabbedPane(boolean b) { tabbedPane = b; }
    public void setSortLayout(String layout) { }
    public int getSelectMax() { return selectMax; }
    public void setSelectMax(int m) { selectMax = m; }
    public void setDetailType(int t) { detailType = t; }
    public int getSelectInterval() { return selectInterval; }
    public void setSelectInterval(int i) { selectInterval = i; }
    public String getColumnLayout() { return columnLayout; }
    public void setColumnLayout(String l) { columnLayout = l; }
    public int getXWidth() { return xWidth; }
    public void setXWidth(int w) { xWidth = w; }
    public int getYBottom() { return yBottom; }
    public void setYBottom(int y) { yBottom = y; }
}
