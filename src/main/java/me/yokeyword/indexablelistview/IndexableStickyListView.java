/*
 * Frame holding a ListView, a side index bar, an empty-result text and a centered letter overlay,
 * plus a sticky title view inserted over the list. bindDatas builds the unfiltered rows, each
 * row's group title, and the side-bar entries with their row positions. showRows hands a copy of a
 * row list to the IndexBarAdapter, and scrolling drives updateSticky. setAdapter must come before
 * bindDatas or searchTextChange, and both click listeners before rows are tapped, since all are
 * used unchecked.
 */
package me.yokeyword.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 带索引的列表：先是各个 IndexHeaderEntity 组，再按拼音首字母 A-Z（其他归 #）分组；
 * 顶部吸附当前组标题，右侧索引栏点按跳到对应组，searchTextChange 按名称或拼音过滤
 */
public class IndexableStickyListView extends FrameLayout {

    public interface OnItemContentClickListener {
        void onItemClick(View v, IndexEntity indexEntity);
    }

    public interface OnItemTitleClickListener {
        void onItemClick(View v, String title);
    }

    // 多音字开头的城市名
    private static final String[][] POLYPHONES = {{"长", "CHANG"}, {"重", "CHONG"}, {"厦", "XIA"}};
    /**
     * Created on first use and shared by all instances.
     */
    private static Transliterator toLatin;

    private final ListView listView;
    private final IndexBar indexBar;
    private final TextView overlay;
    private final TextView emptyView;
    private View stickyView;
    private IndexBarAdapter adapter;
    private OnItemContentClickListener contentClickListener;
    private OnItemTitleClickListener titleClickListener;
    // 未过滤时的全部行，以及每行所在组的标题
    private final List<Object> rows = new ArrayList<>();
    /**
     * Parallel to rows: the group title for each row, used to pick the sticky title.
     */
    private final List<String> rowSections = new ArrayList<>();
    private final List<String> indexes = new ArrayList<>();
    /**
     * Row position of each group's title, parallel to indexes.
     */
    private final List<Integer> indexPositions = new ArrayList<>();
    /**
     * Sorted content entities without headers; search filters this list.
     */
    private final List<IndexEntity> datas = new ArrayList<>();
    /**
     * While true, results are a flat list without titles, so the sticky view and index bar are
     * hidden.
     */
    private boolean searching;

    public IndexableStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT, Gravity.END));
        emptyView = new TextView(context);
        emptyView.setText("没有找到相关结果");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        emptyView.setPadding(0, (int) (40 * density), 0, 0);
        overlay = new TextView(context);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(30);
        overlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(8 * density);
        overlay.setBackground(bg);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams((int) (70 * density), (int) (70 * density), Gravity.CENTER));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, not rows, so the position matches the filtered list
                // while searching.
                Object item = adapter.getItem(position);
                if (item instanceof String) {
                    titleClickListener.onItemClick(view, (String) item);
                } else {
                    contentClickListener.onItemClick(view, (IndexEntity) item);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateSticky();
            }
        });
    }

    public void setAdapter(IndexBarAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        contentClickListener = listener;
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener listener) {
        titleClickListener = listener;
    }

    /**
     * 填入数据：headers 各成一组放在前面，datas 按拼音排序后分组
     */
    @SafeVarargs
    public final <T extends IndexEntity> void bindDatas(List<T> datas, IndexHeaderEntity<T>... headers) {
        // All derived lists are rebuilt from scratch on each call.
        rows.clear();
        rowSections.clear();
        indexes.clear();
        indexPositions.clear();
        this.datas.clear();
        // Header groups come first, in argument order, before any lettered group.
        for (IndexHeaderEntity<T> header : headers) {
            addSection(header.getIndex(), header.getHeaderTitle(), header.getHeaderList());
        }
        for (T data : datas) {
            // spell must be computed before sorting and searching, which both read it.
            data.spell = spell(data.getName());
            this.datas.add(data);
        }
        Collections.sort(this.datas, new Comparator<IndexEntity>() {
            @Override
            public int compare(IndexEntity a, IndexEntity b) {
                // Same letter compares by full spelling; otherwise # sorts after every letter, and
                // letters sort A to Z. Names starting with a digit, for example, land in the last
                // group.
                return letter(a).equals(letter(b)) ? a.spell.compareTo(b.spell) : letter(a).equals("#") ? 1 : letter(b).equals("#") ? -1 : letter(a).compareTo(letter(b));
            }
        });
        List<IndexEntity> group = new ArrayList<>();
        for (int i = 0; i < this.datas.size(); i++) {
            group.add(this.datas.get(i));
            // Close the group at the last item or where the next item's letter differs; letter
            // groups use the letter as both index and title.
            if (i == this.datas.size() - 1 || !letter(this.datas.get(i + 1)).equals(letter(this.datas.get(i)))) {
                addSection(letter(this.datas.get(i)), letter(this.datas.get(i)), group);
                group = new ArrayList<>();
            }
        }
        searching = false;
        showRows(rows);
        indexBar.invalidate();
    }

    /**
     * Adds a title row and then its entities, all tagged with the title. With 5 rows already
     * present, the index is recorded at position 5 and the entities follow from 6 on.
     */
    private void addSection(String index, String title, List<? extends IndexEntity> entities) {
        indexes.add(index);
        indexPositions.add(rows.size());
        rows.add(title);
        rowSections.add(title);
        for (IndexEntity entity : entities) {
            rows.add(entity);
            rowSections.add(title);
        }
    }

    /**
     * 按名称（含有）或拼音（开头）过滤，空串时恢复完整列表
     */
    public void searchTextChange(String text) {
        // Whitespace-only text counts as empty and restores the full list.
        searching = text.trim().length() > 0;
        if (!searching) {
            showRows(rows);
            return;
        }
        String key = text.trim().toUpperCase();
        List<Object> result = new ArrayList<>();
        for (IndexEntity entity : datas) {
            // The name match uses the trimmed original text and is case-sensitive; the spell match
            // uppercases the key, so typing bj matches a spelling starting with BJ.
            if (entity.getName().contains(text.trim()) || entity.spell.startsWith(key)) {
                result.add(entity);
            }
        }
        showRows(result);
    }

    private void showRows(List<Object> list) {
        // A copy, so later changes to rows do not reach the adapter until showRows runs again.
        adapter.items = new ArrayList<>(list);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        emptyView.setVisibility(searching && list.isEmpty() ? VISIBLE : GONE);
        indexBar.setVisibility(searching ? GONE : VISIBLE);
        updateSticky();
    }

    /** 顶部吸附当前组的标题，下一组标题顶上来时把它推上去 */
    private void updateSticky() {
        int first = listView.getFirstVisiblePosition();
        // The first visible position indexes rowSections directly, which holds only for the
        // unfiltered rows.
        if (searching || adapter == null || first >= rowSections.size() || listView.getChildCount() == 0) {
            if (stickyView != null) {
                stickyView.setVisibility(GONE);
            }
            return;
        }
        // Passing the current sticky view lets the adapter reuse it; a new view replaces the old
        // one.
        View view = adapter.getTitleView(rowSections.get(first), stickyView, this);
        if (view != stickyView) {
            if (stickyView != null) {
                removeView(stickyView);
            }
            stickyView = view;
            // Index 1 puts it above the list but below the index bar, empty text and overlay.
            addView(stickyView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        stickyView.setVisibility(VISIBLE);
        float offset = 0;
        View next = listView.getChildAt(1);
        // When the row after the first visible one is a title touching the sticky view, shift the
        // sticky view up by the overlap: sticky height 40 and next top 25 give -15.
        if (first + 1 < rows.size() && rows.get(first + 1) instanceof String && next != null && next.getTop() < stickyView.getHeight()) {
            offset = next.getTop() - stickyView.getHeight();
        }
        stickyView.setTranslationY(offset);
    }

    private static String letter(IndexEntity entity) {
        // An empty spelling or a first character outside A-Z falls into the # group.
        char c = entity.spell.length() > 0 ? entity.spell.charAt(0) : '#';
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static String spell(String name) {
        for (String[] p : POLYPHONES) {
            if (name.startsWith(p[0])) {
                // Forces the spelling of a polyphonic first character and transliterates the rest
                // recursively.
                return p[1] + spell(name.substring(1));
            }
        }
        if (toLatin == null) {
            // Han to pinyin, tone marks stripped to ASCII, then uppercased.
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        return toLatin.transliterate(name).replace(" ", "");
    }

    /** 右侧索引栏：按住或滑过某个索引，列表跳到该组并在中间显示它 */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#666666"));
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (indexes.isEmpty()) {
                return;
            }
            // Entries share the bar height equally: 520px over 26 entries gives 20px cells
            // centered at 10, 30, and so on.
            float cell = (float) getHeight() / indexes.size();
            for (int i = 0; i < indexes.size(); i++) {
                // Subtracting half of ascent plus descent centers the text vertically on the cell
                // middle.
                canvas.drawText(indexes.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (indexes.isEmpty()) {
                return false;
            }
            // Touch y maps to an entry and is clamped, so dragging above or below the bar selects
            // the first or last entry: y 100 of 520 with 26 entries is entry 5.
            int i = Math.max(0, Math.min(indexes.size() - 1, (int) (event.getY() / getHeight() * indexes.size())));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    overlay.setText(indexes.get(i));
                    overlay.setVisibility(VISIBLE);
                    // Jumps the list to that group's title row.
                    listView.setSelection(indexPositions.get(i));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overlay.setVisibility(GONE);
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
