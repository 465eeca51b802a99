package gew;

public class MesswertCtrlSort extends AuswCtrlSort {

    @Override
    protected boolean mayCtrlSort(int columnIndex) {
        // Sortierung nach Messstelle muss immer möglich sein
        if (columnIndex == myMstNrIndex || columnIndex == myMstNameIndex) {
            return true;
        }

        // Sortierung nach PNST (Nr oder Name) ebenfalls erlaubt
        if (columnIndex == myPnstNrIndex || columnIndex == myPnstIndex) {
            return true;
        }

        // natürlich auch nach Parameter (Nr, Kurz- oder Langname)
        return columnIndex == myParameterNrIndex
                || columnIndex == myParKurznameIndex
                || columnIndex == myParLangnameIndex;
    }
}
