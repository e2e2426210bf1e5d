/*
 * Drives a nested menu on top of ScrollList: childLists holds one list per index, and choosing an Item
 * whose category is above zero opens the list with that index. pathStack stores a (list index,
 * selection) pair for every level entered and history the item that opened it; the starting (0, 0)
 * pair and null entry mark the root, which shows list 1 and is never popped. pollInput first
 * applies the action recorded by the previous poll, then reads ScrollList input, so a select or back
 * takes effect one poll later.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CommandMenu extends ScrollList {

    private Vector[] childLists;
    IntList pathStack;
    private Stack history;
    public int depth;
    public int listIndex;
    int pendingSteps;
    public int pendingAction;
    private boolean started;

    public CommandMenu(Vector[] childLists) {
        pathStack = new IntList(20);
        history = new Stack();
        started = false;
        this.childLists = childLists;
        pathStack.push(0);
        pathStack.push(0);
        history.push(null);

        listIndex = 1;
        depth = 1;
        pendingAction = 0;
        pendingSteps = 0;

        super.setItems(this.childLists[listIndex]);
        started = true;
    }

    public final void resetMenu() {
        super.reset();
        // started stays false until the constructor finishes, so a call before then runs only the
        // base reset.
        if (!started) {
            return;
        }

        pathStack.size = 0;
        pathStack.push(0);
        pathStack.push(0);
        history.removeAllElements();
        history.push(null);

        currentItem = null;
        listIndex = 1;
        depth = 1;
        pendingAction = 0;
        pendingSteps = 0;

        super.setItems(childLists[listIndex]);
    }

    public final int getVisibleSpan() {
        return visibleSpan;
    }

    private void updateSelection() {
        if (childLists[listIndex] != null && childLists[listIndex].size() > 0) {
            // Clamps selected to the last entry; a null or empty list leaves currentItem null.
            if (selected >= childLists[listIndex].size()) {
                selected = childLists[listIndex].size() - 1;
            }
            currentItem = childLists[listIndex].elementAt(selected);
        } else {
            currentItem = null;
        }
    }

    public final int optionAt(int depthBack) {
        if (depthBack == 0) {
            return selected;
        } else {
            // Pairs are pushed list then selection, so the selection n levels up sits at size - 2n
            // + 1: with size 6, depthBack 1 reads items[5] and depthBack 2 reads items[3].
            return pathStack.items[pathStack.size - (depthBack << 1) + 1];
        }
    }

    public final Object peekHistory(int depthBack) {
        // depthBack is not used; this always returns the item that opened the current level, or
        // null at the root.
        return history.elementAt(history.size() - 1);
    }
    private static final int ACTION_SELECT = 1;
    private static final int ACTION_POP = -1;

    public final int pollInput() {
        try {
            if (pendingAction == ACTION_SELECT) {
                pendingAction = 0;
                Object item;
                byte childList;
                // Non-Item entries count as category 0 and open nothing.
                if ((childList = (item = childLists[listIndex].elementAt(selected)) instanceof Item ? ((Item) item).category : 0) > 0) {
                    pathStack.push(listIndex);
                    pathStack.push(selected);
                    history.addElement(item);
                    depth++;
                    listIndex = childList;
                    selected = 0;
                    super.setItems(childLists[listIndex]);
                    updateSelection();
                    super.firstVisible = 0;
                    lastVisible = visibleSpan;
                    super.clampScroll();
                }
            }
            do {
                if (pendingAction == ACTION_POP) {
                    pendingAction = 0;
                    // Size 2 is the root pair alone, so going back at the root does nothing.
                    if (pathStack.size > 2) {
                        depth--;
                        int savedSelection = pathStack.pop();
                        listIndex = pathStack.pop();
                        history.pop();
                        super.setItems(childLists[listIndex]);
                        if (savedSelection >= 0 && savedSelection <= childLists[listIndex].size()) {
                            selected = savedSelection;
                        } else {
                            selected = childLists[listIndex].size() - 1;
                        }
                        updateSelection();
                        super.firstVisible = 0;
                        lastVisible = visibleSpan;
                        super.clampScroll();
                    }
                }
                // Each pass that still has steps queues another pop: with pendingSteps 2, one pop
                // runs now and the second stays pending for the next poll.
                if (pendingSteps > 0) {
                    pendingAction = ACTION_POP;
                    pendingSteps--;
                }
            } while (pendingSteps > 0);

            int result;
            // ScrollList results map as 1 returned as is, 2 queues a select, 3 queues a back, and
            // anything else or an exception gives 0.
            if ((result = super.pollInput()) == 1) {
                return 1;
            }
            if (result == 2) {
                pendingAction = ACTION_SELECT;
                return 2;
            }
            if (result != 3) {
                return 0;
            }
            pendingAction = ACTION_POP;
            return 3;
        } catch (Exception e) {
            return 0;
        }
    }

    public final void draw(InputHandler handler, Graphics g, int rowCount, int width) {
        super.draw(handler, g, rowCount, -1, -1, width, -1);
    }
}
