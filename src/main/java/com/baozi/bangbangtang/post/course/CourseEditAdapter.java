/*
 * Drives a RecyclerView editor for a course post. Its rows are a header for cover, title,
 * description and tags, one editable row per tool, a tool action row, one row per step, and a
 * footer with the tip field and the post button. Every row reads from and writes to a single
 * PostCourseData held by the adapter, and text watchers copy each edit into it as it happens, so
 * that object, not the views, holds the draft. Adding, deleting, dragging and the public setters
 * change that object and then trigger a rebind. Picking pictures and tags, locking parent
 * scrolling and sending the post are handed to a CourseEditCallback that the host sets.
 */
package com.baozi.bangbangtang.post.course;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEditTextWithCountView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.CourseStepParam;
import com.baozi.bangbangtang.model.CourseTool;
import com.baozi.bangbangtang.model.PostCourseData;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the item-move listener so a drag helper can reorder tool and step rows through
 * onItemMove. dragStartListener is told when a row's drag handle is pressed.
 */
public class CourseEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CourseDragCallback.ItemMoveListener{

    /**
     * View type ids returned by getItemViewType. onCreateViewHolder compares against the same
     * values written as literals, so changing a constant here also means changing its literal
     * there.
     */
    public static final int TYPE_HEADER = 0x37;
    public static final int TYPE_TOOL = 0x42;
    public static final int TYPE_TOOL_ADD = 0x4d;
    public static final int TYPE_STEP = 0x58;
    public static final int TYPE_FOOTER = 0x63;

    /**
     * Upper bound on the number of tools and on the number of steps. The add buttons check or hide
     * against it, and the photo count passed to onAddStepPhotos is computed from it.
     */
    private static final int MAX_ITEMS = 30;
    /**
     * Longest title the post check accepts. The header counter turns red past this length, and
     * posting is refused with a toast.
     */
    private static final int MAX_TITLE_LENGTH = 30;
    private Context context;
    /**
     * The single draft that every row reads and writes. It is handed whole to onPostCourse.
     */
    private PostCourseData courseData;
    private DragStartListener dragStartListener;

    /**
     * Set to the data index of the row being bound and overwritten by the next bind. Listeners
     * that fire later therefore recompute their index from getAdapterPosition instead of reading
     * these fields.
     */
    private int toolPosition;
    private int stepPosition;
    /**
     * When true, every tool row shows its delete and drag buttons. The tool action row toggles it,
     * and a full rebind applies it.
     */
    private boolean toolAdjusting = false;
    /**
     * When true, every step row shows its delete and drag buttons. The footer's adjust button
     * toggles it, and a full rebind applies it.
     */
    private boolean stepAdjusting = false;
    /**
     * Lets the title take focus only on the first header bind, so later rebinds do not move focus
     * away from whichever field the user is typing in.
     */
    private boolean titleFocused = false;

    /**
     * Tag inputs exactly as given to setTags. They are kept apart so they can be passed back
     * unchanged to onTagClick, while courseData keeps only the activity tag and a merged list.
     */
    private String activityTag;
    private ArrayList<String> talkTags;
    private ArrayList<String> extraTags;

    private CourseEditCallback callback;

    /**
     * Tool name fields keyed by the tool's list index as a string, written on each tool bind. When
     * a key is reused, the latest bound view replaces the earlier one.
     */
    private Map<String, EditText> toolEditTexts;
    /**
     * Title field of the most recently bound header, exposed through getTitleEdit. It stays null
     * until the header is first bound.
     */
    private EditText titleEdit;

    /**
     * Starts the draft with one blank tool and two blank steps. Two is also the minimum number of
     * filled steps that the post check requires.
     */
    public CourseEditAdapter(Context context, DragStartListener dragStartListener) {
        this.context = context;
        courseData = new PostCourseData();
        courseData.toolList = new ArrayList<CourseTool>();
        courseData.toolList.add(new CourseTool());
        courseData.stepList = new ArrayList<CourseStepParam>();
        courseData.stepList.add(new CourseStepParam());
        courseData.stepList.add(new CourseStepParam());
        this.dragStartListener = dragStartListener;

        toolEditTexts = new HashMap<String , EditText>();
    }

    /**
     * Stores the cover path, then rebinds all rows so the header swaps the placeholder for the
     * picture and shows the edit button.
     */
    public void setCoverPic(String path) {
        if (courseData != null) {
            courseData.coverPicPath = path;
        }
        // Runs even when courseData is null, in which case nothing has been stored.
        notifyDataSetChanged();
    }

    /**
     * Drops every step that has neither a picture nor a description, then appends the given steps,
     * so picked photos take the place of blank rows. The scan walks the old list while removing
     * from a copy, which keeps the loop free of concurrent modification. For example, steps [A,
     * blank, blank] plus [P, Q] become [A, P, Q].
     */
    public void addSteps(List<CourseStepParam> stepList) {
        if (courseData != null) {
            if (courseData.stepList == null) {
                courseData.stepList = new ArrayList<CourseStepParam>();
            } else {
                List<CourseStepParam> tmpList = new ArrayList<CourseStepParam>();
                tmpList.addAll(courseData.stepList);
                for (CourseStepParam p : courseData.stepList) {
                    if (TextUtils.isEmpty(p.picPath) && TextUtils.isEmpty(p.stepDesc)) {
                        tmpList.remove(p);
                    }
                }

                courseData.stepList = tmpList;
            }

            // New steps go after the surviving ones, and both lists keep their own order.
            courseData.stepList.addAll(stepList);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the three tag inputs for the tag picker and builds courseData.talkTagList as the talk
     * tags followed by the extra tags. A null list adds nothing. The header then draws one text
     * view per entry.
     */
    public void setTags(String activityTag, ArrayList<String> talkTags, ArrayList<String> extraTags) {
        this.activityTag = activityTag;
        this.talkTags = talkTags;
        this.extraTags = extraTags;

        if (courseData != null) {
            courseData.activityTag = activityTag;
            // A fresh list on every call, so tags from an earlier call do not stay in the draft.
            courseData.talkTagList = new ArrayList<String>();
            if (this.talkTags != null) {
                courseData.talkTagList.addAll(this.talkTags);
            }

            if (this.extraTags != null) {
                courseData.talkTagList.addAll(this.extraTags);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * stepPosition is an index into stepList, not an adapter position. An empty path is ignored.
     * An index outside the list throws from get.
     */
    public void setStepPic(String stepPicPath, int stepPosition) {
        if (courseData != null && courseData.stepList != null) {
            if (!TextUtils.isEmpty(stepPicPath)) {
                courseData.stepList.get(stepPosition).picPath = stepPicPath;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the title field of the last bound header, or null if the header has not been bound
     * yet.
     */
    public EditText getTitleEdit() {
        if (titleEdit != null) {
            return titleEdit;
        }

        return null;
    }

    public void setCallback(CourseEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Literal values equal to the TYPE_ constants, in the same order.
        if (viewType == 0x37) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 0x42) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_tool, parent, false);
            holder = new ToolViewHolder(view);
        } else if (viewType == 0x4d) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_tool_and_step, parent, false);
            holder = new ToolAddViewHolder(view);
        } else if (viewType == 0x58) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_step, parent, false);
            holder = new StepViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_footer, parent, false);
            holder = new FooterViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // With a cover path, the picture is loaded from a URI made by prefixing file:/ and the
            // tip is hidden. Without one, the placeholder drawable and the tip come back and the
            // edit button is hidden.
            if (courseData != null && !TextUtils.isEmpty(courseData.coverPicPath)) {
                ImageHelper.displayImage("file:/" + courseData.coverPicPath, ((HeaderViewHolder) holder).coverImageView);
                ((HeaderViewHolder) holder).coverTipsLayout.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).coverEditBtn.setVisibility(View.VISIBLE);
            } else {
                ((HeaderViewHolder) holder).coverEditBtn.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).coverTipsLayout.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).coverImageView.setImageResource(R.drawable.image_cover);
            }
            ((HeaderViewHolder) holder).coverTipsLayout.setOnClickListener(new DebouncedClickListener() {
                // Tapping the empty-cover tip and tapping the edit button both ask the host for a
                // cover through onCoverClick.
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        callback.onCoverClick();
                    }
                }
            });

            // Remembered so the host can reach the title field through getTitleEdit.
            titleEdit = ((HeaderViewHolder) holder).titleEdit;

            if (!titleFocused) {
                ((HeaderViewHolder) holder).titleEdit.setFocusable(true);
                ((HeaderViewHolder) holder).titleEdit.requestFocus();
                titleFocused = true;
            }

            ((HeaderViewHolder) holder).descEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While this field holds more text than fits, the parent is asked to lock
                    // scrolling so a drag scrolls the text instead, and the lock is released on
                    // ACTION_UP. Returning false leaves the touch to the field, so cursor
                    // placement and the field's own scrolling still work.
                    if (canScroll((EditText) v)) {
                        if (callback != null) {
                            callback.onScrollLockChanged(true);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (callback != null) {
                                callback.onScrollLockChanged(false);
                            }
                        }
                    }

                    return false;
                }
            });

            ((HeaderViewHolder) holder).titleEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same scroll lock as for the description: locked while the text can scroll
                    // and released when the finger lifts.
                    if (canScroll((EditText) v)) {
                        if (callback != null) {
                            callback.onScrollLockChanged(true);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (callback != null) {
                                callback.onScrollLockChanged(false);
                            }
                        }
                    }

                    return false;
                }
            });

            ((HeaderViewHolder) holder).titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows an n/30 counter only while the title is not empty and colors it red
                    // once the title passes MAX_TITLE_LENGTH. For example, 31 characters show
                    // 31/30 in red. Empty text hides the counter and resets it to 0/30.
                    String title = s.toString();
                    if (!TextUtils.isEmpty(title) && title.length() > 0) {
                        ((HeaderViewHolder) holder).titleNumText.setText(String.valueOf(s.length()) + "/" + MAX_TITLE_LENGTH);
                        ((HeaderViewHolder) holder).titleNumText.setVisibility(View.VISIBLE);
                        if (title.length() > MAX_TITLE_LENGTH) {
                            ((HeaderViewHolder) holder).titleNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_red));
                        } else {
                            ((HeaderViewHolder) holder).titleNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_cccccc));
                        }
                    } else {
                        ((HeaderViewHolder) holder).titleNumText.setText("0/" + MAX_TITLE_LENGTH);
                        ((HeaderViewHolder) holder).titleNumText.setVisibility(View.GONE);
                    }

                    // Empty input is stored as an empty string rather than leaving the old value,
                    // so clearing the field also clears the title that the post check tests.
                    if (courseData != null) {
                        if (TextUtils.isEmpty(s)) {
                            courseData.title = "";
                        } else {
                            courseData.title = s.toString();
                        }
                    }
                }
            });

            ((HeaderViewHolder) holder).descEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((HeaderViewHolder) holder).descNumText.setText(String.valueOf(s.length()) + "/300");
                    // The counter is rewritten on every change. 301 characters turn it red, which
                    // matches the 300-character limit the post check enforces on the description.
                    if (s.length() > 300) {
                        ((HeaderViewHolder) holder).descNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_red));
                    } else {
                        ((HeaderViewHolder) holder).descNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps courseDesc in step with the field; empty input is stored as an empty
                    // string.
                    if (courseData != null) {
                        if (TextUtils.isEmpty(s)) {
                            courseData.courseDesc = "";
                        } else {
                            courseData.courseDesc = s.toString();
                        }
                    }
                }
            });

            ((HeaderViewHolder) holder).coverEditBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        callback.onCoverClick();
                    }
                }
            });

            ((HeaderViewHolder) holder).addTagBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // All three tag entry points pass the original lists from setTags, not the
                    // merged talkTagList, so the picker receives each kind of tag separately.
                    if (callback != null) {
                        callback.onTagClick(activityTag, talkTags, extraTags);
                    }
                }
            });

            // The activity tag appears as a selected chip only when it is not empty; otherwise the
            // view is removed from the layout.
            if (courseData != null && !TextUtils.isEmpty(courseData.activityTag)) {
                ((HeaderViewHolder) holder).activityText.setText(courseData.activityTag);
                ((HeaderViewHolder) holder).activityText.setSelected(true);
                ((HeaderViewHolder) holder).activityText.setVisibility(View.VISIBLE);
            } else {
                ((HeaderViewHolder) holder).activityText.setVisibility(View.GONE);
            }

            ((HeaderViewHolder) holder).activityText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        callback.onTagClick(activityTag, talkTags, extraTags);
                    }
                }
            });

            ((HeaderViewHolder) holder).topicLayout.removeAllViews();
            // Topic chips are rebuilt from scratch on each bind, and the removeAllViews call just
            // above keeps repeated binds from stacking duplicates. Text size is read in pixels
            // from the dimension resource, which is why COMPLEX_UNIT_PX is used.
            if (courseData != null && courseData.talkTagList != null && courseData.talkTagList.size() > 0) {
                for (String s : courseData.talkTagList) {
                    TextView topicText = new TextView(context);
                    topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fontsize28));
                    topicText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_805040));
                    topicText.setText(s);
                    ((HeaderViewHolder) holder).topicLayout.addView(topicText);
                }

                ((HeaderViewHolder) holder).topicLayout.setVisibility(View.VISIBLE);
            } else {
                ((HeaderViewHolder) holder).topicLayout.setVisibility(View.GONE);
            }

            ((HeaderViewHolder) holder).topicLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        callback.onTagClick(activityTag, talkTags, extraTags);
                    }
                }
            });
        } else if (holder instanceof ToolViewHolder) {
            // Tool rows start at position 1, so position 1 maps to toolList index 0.
            toolPosition = position - 1;
            if (courseData != null && courseData.toolList != null) {
                CourseTool tool = courseData.toolList.get(toolPosition);
                ((ToolViewHolder) holder).brandEdit.setText(tool.brand);
                ((ToolViewHolder) holder).toolEdit.setText(tool.tool);
                ((ToolViewHolder) holder).numEdit.setText(tool.num);
            }

            // Records the tool field under the string form of its list index, for example "0" for
            // position 1.
            toolEditTexts.put(String.valueOf(toolPosition), ((ToolViewHolder) holder).toolEdit);

            ((ToolViewHolder) holder).brandEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's Next action moves from brand to quantity. The tool field's
                    // Next goes to brand, so the keyboard order is tool, brand, quantity.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        ((ToolViewHolder) holder).numEdit.requestFocus();
                        handled = true;
                    }
                    return handled;
                }
            });

            ((ToolViewHolder) holder).brandEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the adapter position at the moment of typing, minus the header row. The
                    // size check keeps a position past the end of the list from indexing out of
                    // range.
                    if (courseData != null && holder.getAdapterPosition() - 1 < courseData.toolList.size()) {
                        CourseTool tool = courseData.toolList.get(holder.getAdapterPosition() - 1);
                        if (TextUtils.isEmpty(s)) {
                            tool.brand = "";
                        } else {
                            tool.brand = s.toString();
                        }
                    }
                }
            });

            ((ToolViewHolder) holder).toolEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Next from the tool name moves focus to the brand field of the same row.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        ((ToolViewHolder) holder).brandEdit.requestFocus();
                        handled = true;
                    }
                    return handled;
                }
            });

            ((ToolViewHolder) holder).toolEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same lookup as for brand, writing the tool name into the tool now shown in
                    // this row.
                    if (courseData != null && holder.getAdapterPosition() - 1 < courseData.toolList.size()) {
                        CourseTool tool = courseData.toolList.get(holder.getAdapterPosition() - 1);
                        if (TextUtils.isEmpty(s)) {
                            tool.tool = "";
                        } else {
                            tool.tool = s.toString();
                        }
                    }
                }
            });

            ((ToolViewHolder) holder).numEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same lookup, writing the quantity text. It is kept as a string exactly as
                    // typed.
                    if (courseData != null && holder.getAdapterPosition() - 1 < courseData.toolList.size()) {
                        CourseTool tool = courseData.toolList.get(holder.getAdapterPosition() - 1);
                        if (TextUtils.isEmpty(s)) {
                            tool.num = "";
                        } else {
                            tool.num = s.toString();
                        }
                    }
                }
            });

            // Delete and drag buttons follow toolAdjusting. Both are GONE outside adjust mode, so
            // rows cannot be dragged or deleted then.
            if (toolAdjusting) {
                ((ToolViewHolder) holder).toolDeleteBtn.setVisibility(View.VISIBLE);
                ((ToolViewHolder) holder).toolAdjustBtn.setVisibility(View.VISIBLE);
            } else {
                ((ToolViewHolder) holder).toolDeleteBtn.setVisibility(View.GONE);
                ((ToolViewHolder) holder).toolAdjustBtn.setVisibility(View.GONE);
            }

            ((ToolViewHolder) holder).toolAdjustBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing the drag handle starts a drag at once through dragStartListener,
                    // without waiting for a long press. Returning false lets the touch continue
                    // normally.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            ((ToolViewHolder) holder).toolDeleteBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The delete action sits on the negative button and cancel on the positive
                    // one. Confirming removes the tool at the row's current adapter position minus
                    // one.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("删除这个道具?").setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            courseData.toolList.remove(holder.getAdapterPosition() - 1);
                            // A full rebind is needed because every later tool index, the action
                            // row and all step positions shift up by one.
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();


                }
            });
        } else if (holder instanceof ToolAddViewHolder) {
            // At MAX_ITEMS tools the text button becomes INVISIBLE and keeps its space in the row.
            // The picture button instead checks the cap itself when tapped.
            if (courseData!= null && courseData.toolList != null && courseData.toolList.size() >= MAX_ITEMS) {
                ((ToolAddViewHolder) holder).addToolBtn.setVisibility(View.INVISIBLE);
            } else {
                ((ToolAddViewHolder) holder).addToolBtn.setVisibility(View.VISIBLE);
            }

            ((ToolAddViewHolder) holder).addToolBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (courseData != null) {
                        if (courseData.toolList == null) {
                            courseData.toolList = new ArrayList<CourseTool>();
                        }

                        CourseTool tool = new CourseTool();
                        // Appends a blank tool at the end. The full rebind moves the action row
                        // and every step row down by one position.
                        courseData.toolList.add(tool);
                        notifyDataSetChanged();
                    }
                }
            });

            ((ToolAddViewHolder) holder).addToolPic.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (courseData != null) {
                        if (courseData.toolList == null) {
                            courseData.toolList = new ArrayList<CourseTool>();
                        }

                        // Once the draft holds MAX_ITEMS tools, the tap is ignored.
                        if (courseData.toolList.size() >= MAX_ITEMS) {
                            return;
                        }

                        CourseTool tool = new CourseTool();
                        courseData.toolList.add(tool);
                        notifyDataSetChanged();
                    }
                }
            });

            // The label tracks toolAdjusting on every bind, so a recycled action row shows the
            // right text for the current mode.
            if (!toolAdjusting) {
                ((ToolAddViewHolder) holder).adjustToolBtn.setText("调整顺序");
            } else {
                ((ToolAddViewHolder) holder).adjustToolBtn.setText("调整完成");
            }

            ((ToolAddViewHolder) holder).adjustToolBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Flips the mode and relabels the button at once, then rebinds all rows so
                    // every tool row shows or hides its handles.
                    if (toolAdjusting) {
                        toolAdjusting = false;
                        ((ToolAddViewHolder) holder).adjustToolBtn.setText("调整顺序");
                    } else {
                        toolAdjusting = true;
                        ((ToolAddViewHolder) holder).adjustToolBtn.setText("调整完成");
                    }

                    notifyDataSetChanged();
                }
            });

            ((ToolAddViewHolder) holder).selectMostStepBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        try {
                            // Trailing empty steps can be replaced by picked photos
                            int canAdd = 0;
                            // Walks back from the last step and stops at the first step that has a
                            // picture or a description.
                            for (int j = courseData.stepList.size() - 1; j >= 0; j --) {
                                CourseStepParam p = courseData.stepList.get(j);
                                if (TextUtils.isEmpty(p.picPath) && TextUtils.isEmpty(p.stepDesc)) {
                                    canAdd ++;
                                } else {
                                    break;
                                }
                            }

                            // Photos allowed = MAX_ITEMS minus current steps plus trailing blanks.
                            // With 5 steps whose last 2 are blank, that is 30 - 5 + 2 = 27.
                            // addSteps later removes every blank step, not only the trailing ones.
                            callback.onAddStepPhotos(MAX_ITEMS - courseData.stepList.size() + canAdd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (holder instanceof StepViewHolder) {
            if (courseData != null && courseData.toolList != null) {
                // Step rows come after the header, the tools and the tool action row, hence
                // subtracting the tool count plus 2. With 1 tool, position 3 is step index 0.
                stepPosition = position - courseData.toolList.size() - 2;
            } else {
                stepPosition = position - 1;
            }

            // Step numbers are two digits: indexes 0 to 8 show 01 to 09, and index 9 shows 10.
            if (stepPosition >= 0 && stepPosition < 9) {
                ((StepViewHolder) holder).stepNumText.setText("0" + String.valueOf(stepPosition + 1));
            } else {
                ((StepViewHolder) holder).stepNumText.setText(String.valueOf(stepPosition + 1));
            }

            ((StepViewHolder) holder).deleteStepBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                }
            });

            ((StepViewHolder) holder).stepDescEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Locks parent scrolling while the step text can scroll under the finger and
                    // releases it on ACTION_UP.
                    if (canScroll((EditText) v)) {
                        if (callback != null) {
                            callback.onScrollLockChanged(true);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (callback != null) {
                                callback.onScrollLockChanged(false);
                            }
                        }
                    }

                    return false;
                }
            });

            ((StepViewHolder) holder).stepDescEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((StepViewHolder) holder).stepDescNumText.setText(String.valueOf(s.length()) + "/500");
                    // The counter reads n/500 and turns red beyond 500, the per-step limit the
                    // post check enforces.
                    if (s.length() > 500) {
                        ((StepViewHolder) holder).stepDescNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_red));
                    } else {
                        ((StepViewHolder) holder).stepDescNumText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputes the step index from the current adapter position, as the bind
                    // does, so text typed after a drag lands in the step now shown in this row.
                    int realPos;
                    if (courseData != null && courseData.toolList != null) {
                        realPos = holder.getAdapterPosition() - courseData.toolList.size() - 2;
                    } else {
                        realPos = holder.getAdapterPosition() - 1;
                    }

                    // Empty input is stored as an empty string, so a step emptied here counts as
                    // blank in the post checks and in addSteps.
                    if (courseData != null && realPos < courseData.stepList.size()) {
                        CourseStepParam p = courseData.stepList.get(realPos);
                        if (!TextUtils.isEmpty(s)) {
                            p.stepDesc = s.toString();
                        } else {
                            p.stepDesc = "";
                        }
                    }
                }
            });

            ((StepViewHolder) holder).stepPositionText.setText("第" + String.valueOf(stepPosition + 1) + "步");
            // Delete and drag handles follow stepAdjusting, just as tool rows follow
            // toolAdjusting.
            if (stepAdjusting) {
                ((StepViewHolder) holder).stepDeleteBtn.setVisibility(View.VISIBLE);
                ((StepViewHolder) holder).stepAdjustBtn.setVisibility(View.VISIBLE);
            } else {
                ((StepViewHolder) holder).stepDeleteBtn.setVisibility(View.GONE);
                ((StepViewHolder) holder).stepAdjustBtn.setVisibility(View.GONE);
            }

            ((StepViewHolder) holder).stepAdjustBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        // Pressing the handle starts the drag immediately through
                        // dragStartListener.
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            ((StepViewHolder) holder).stepDeleteBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Confirming removes the step at the index derived from the current adapter
                    // position. The rebind then renumbers every step after it.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("要删除本步骤吗？").setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int realPos;
                            if (courseData != null && courseData.toolList != null) {
                                realPos = holder.getAdapterPosition() - courseData.toolList.size() - 2;
                            } else {
                                realPos = holder.getAdapterPosition() - 1;
                            }

                            courseData.stepList.remove(realPos);

                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            ((StepViewHolder) holder).deleteStepBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Same confirm-and-remove flow for the row's other delete button, with the
                    // index derived the same way.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("要删除本步骤吗？").setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int realPos;
                            if (courseData != null && courseData.toolList != null) {
                                realPos = holder.getAdapterPosition() - courseData.toolList.size() - 2;
                            } else {
                                realPos = holder.getAdapterPosition() - 1;
                            }

                            courseData.stepList.remove(realPos);

                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            ((StepViewHolder) holder).stepImageTipsView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Reports the step's stepList index, not its adapter position, which is the
                    // same index form that setStepPic takes.
                    if (callback != null) {
                        int realPos;
                        if (courseData != null && courseData.toolList != null) {
                            realPos = holder.getAdapterPosition() - courseData.toolList.size() - 2;
                        } else {
                            realPos = holder.getAdapterPosition() - 1;
                        }
                        callback.onStepPicClick(realPos);
                    }
                }
            });

            // When the step has a picture, it is loaded through a file URI. Otherwise the image is
            // cleared so a recycled row does not keep another step's picture, and the tip is
            // shown.
            if (courseData != null && courseData.stepList != null && courseData.stepList.get(stepPosition) != null
                    && !TextUtils.isEmpty(courseData.stepList.get(stepPosition).picPath)) {
                ImageHelper.displayImage("file:/" + courseData.stepList.get(stepPosition).picPath, ((StepViewHolder) holder).stepImageView);
                ((StepViewHolder) holder).stepImageTipsView.setVisibility(View.GONE);
            } else {
                ((StepViewHolder) holder).stepImageView.setImageBitmap(null);
                ((StepViewHolder) holder).stepImageTipsView.setVisibility(View.VISIBLE);
            }

            // The description is set in both branches, to the stored text or to empty, so a
            // recycled row never keeps another step's text.
            if (courseData != null && courseData.stepList != null && courseData.stepList.get(stepPosition) != null
                    && !TextUtils.isEmpty(courseData.stepList.get(stepPosition).stepDesc)) {
                ((StepViewHolder) holder).stepDescEdit.setText(courseData.stepList.get(stepPosition).stepDesc);
            } else {
                ((StepViewHolder) holder).stepDescEdit.setText("");
            }
        } else if (holder instanceof FooterViewHolder) {
            if (courseData != null && courseData.stepList != null && courseData.stepList.size() > MAX_ITEMS) {
                ((FooterViewHolder) holder).addStepBtn.setVisibility(View.INVISIBLE);
            } else {
                ((FooterViewHolder) holder).addStepBtn.setVisibility(View.VISIBLE);
            }

            ((FooterViewHolder) holder).adjustStepBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (stepAdjusting) {
                        stepAdjusting = false;
                        ((FooterViewHolder) holder).adjustStepBtn.setText("调整顺序");
                    } else {
                        // The tips dialog appears only the first time adjust mode is turned on.
                        // The flag is cleared in SettingsStore before the dialog is shown, so it
                        // does not appear again.
                        if(SettingsStore.getInstance().isCourseAdjustFirst()) {
                            SettingsStore.getInstance().setCourseAdjustFirst(false);
                            CourseTipsDialog dialog=new CourseTipsDialog(context);
                            dialog.show();
                        }
                        stepAdjusting = true;
                        ((FooterViewHolder) holder).adjustStepBtn.setText("调整完成");
                    }

                    // Rebinds all rows so every step row shows or hides its delete and drag
                    // handles.
                    notifyDataSetChanged();
                }
            });

            // The add-step text button shows only while there are fewer than MAX_ITEMS steps. At
            // the cap it becomes INVISIBLE and keeps its space.
            if (courseData != null && courseData.stepList != null && courseData.stepList.size() < MAX_ITEMS) {
                ((FooterViewHolder) holder).addStepBtn.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holder).addStepBtn.setVisibility(View.INVISIBLE);
            }

            ((FooterViewHolder) holder).addStepBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (courseData != null) {
                        if (courseData.stepList == null) {
                            courseData.stepList = new ArrayList<CourseStepParam>();
                        }

                        // Appends a blank step. For this button, the cap is enforced by the
                        // visibility rule above, while the picture button checks it on tap.
                        courseData.stepList.add(new CourseStepParam());
                        notifyDataSetChanged();
                    }
                }
            });

            ((FooterViewHolder) holder).addStepPicView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (courseData != null) {
                        if (courseData.stepList == null) {
                            courseData.stepList = new ArrayList<CourseStepParam>();
                        }

                        // Taps at or above MAX_ITEMS steps are ignored.
                        if (courseData.stepList.size() >= MAX_ITEMS) {
                            return;
                        }

                        courseData.stepList.add(new CourseStepParam());
                        notifyDataSetChanged();
                    }
                }
            });

            ((FooterViewHolder) holder).tipEdit.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same scroll lock for the tip field's inner EditText.
                    if (canScroll((EditText) v)) {
                        if (callback != null) {
                            callback.onScrollLockChanged(true);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (callback != null) {
                                callback.onScrollLockChanged(false);
                            }
                        }
                    }

                    return false;
                }
            });

            ((FooterViewHolder) holder).tipEdit.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty tip is stored as an empty string; the tip is optional and only its
                    // length is checked when posting.
                    if (courseData != null) {
                        String tip = s.toString();
                        if (!TextUtils.isEmpty(tip)) {
                            courseData.tip = tip;
                        } else {
                            courseData.tip = "";
                        }
                    }
                }
            });

            ((FooterViewHolder) holder).postCourseBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Checks run in a fixed order and stop at the first failure with a toast:
                    // cover, title present, title at most 30 characters, description present and
                    // at most 300, tip at most 300, at least two steps with content, a description
                    // for every step that has a picture, and each description at most 500. Only
                    // then are blank steps dropped and the draft posted.
                    if (courseData != null) {
                        if (TextUtils.isEmpty(courseData.coverPicPath)) {
                            Toast.makeText(context, "为了让大家更乐于查看步骤详情，请添加封面", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(courseData.title)) {
                            Toast.makeText(context, "请为步骤起个吸引人的标题", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (courseData.title.length() > MAX_TITLE_LENGTH) {
                            Toast.makeText(context, "标题超过字数限制了", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(courseData.courseDesc)) {
                            Toast.makeText(context, "为你的步骤写个简介（在标题下方），会让大家更乐于跟你互动", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (courseData.courseDesc.length() > 300) {
                            Toast.makeText(context, "简介超过字数限制了", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (courseData.tip != null && courseData.tip.length() > 300) {
                            Toast.makeText(context, "贴心提示超过字数限制了", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A step counts as filled if it has a picture or a description. For
                        // example, [picture only, blank, text only] gives 2 and passes.
                        int count = 0;
                        for (CourseStepParam p : courseData.stepList) {
                            if (!TextUtils.isEmpty(p.picPath) || !TextUtils.isEmpty(p.stepDesc)) {
                                count ++;
                            }
                        }

                        if (count < 2) {
                            Toast.makeText(context, "请至少为你的教程写2个步骤", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        int lastIndex = 0;
                        for (int k = 0; k < courseData.stepList.size(); k ++) {
                            CourseStepParam param = courseData.stepList.get(k);
                            // A picture without a description blocks posting. The toast names the
                            // step by its 1-based place in the current list, blank steps included.
                            if (!TextUtils.isEmpty(param.picPath) && TextUtils.isEmpty(param.stepDesc)) {
                                Toast.makeText(context, "第" + String.valueOf(k + 1) + "步骤还没写说明，所有有图的步骤都要写说明哦", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            lastIndex = k;
                        }

                        for (int k = 0; k < courseData.stepList.size(); k ++) {
                            CourseStepParam param = courseData.stepList.get(k);
                            // The per-step length check also counts from 1 over the full list, so
                            // its step numbers match the on-screen numbering.
                            if (param != null && !TextUtils.isEmpty(param.stepDesc) && param.stepDesc.length() > 500) {
                                Toast.makeText(context, "第" + String.valueOf(k + 1) + "个步骤描述字数超过限制了", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (lastIndex != courseData.stepList.size() - 1) {
                            return;
                        }

                        List<String> deleteIndexes = new ArrayList<String>();
                        for (int i = 0; i < courseData.stepList.size(); i ++) {
                            CourseStepParam param = courseData.stepList.get(i);
                            // Collects the indexes of steps with neither a picture nor a
                            // description; only these are dropped before posting.
                            if (TextUtils.isEmpty(param.picPath) && TextUtils.isEmpty(param.stepDesc)) {
                                deleteIndexes.add(String.valueOf(i));
                            }
                        }

                        // Remove from the back so earlier indexes stay valid
                        for (int k = deleteIndexes.size() - 1; k >= 0; k --) {
                            // Integer.parseInt yields an int, so List.remove(int) removes by index
                            // rather than by object.
                            courseData.stepList.remove(Integer.parseInt(deleteIndexes.get(k)));
                        }

                        // The callback receives the same draft object the adapter keeps editing,
                        // now without blank steps.
                        if (callback != null) {
                            callback.onPostCourse(courseData);
                        }
                    }
                }
            });
        }
    }

    // Header, tool rows, tool footer, step rows and page footer
    @Override
    public int getItemCount() {
        // Three fixed rows plus one per tool and one per step: with 1 tool and 2 steps the count
        // is 6. A null list counts as empty, and a null draft gives 0.
        if (courseData != null) {
            if (courseData.toolList != null) {
                if (courseData.stepList != null) {
                    return courseData.toolList.size() + courseData.stepList.size() + 3;
                } else {
                    return courseData.toolList.size() + 3;
                }
            } else {
                if (courseData.stepList != null) {
                    return courseData.stepList.size() + 3;
                }

                return 3;
            }
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With T tools and S steps, position 0 is the header, 1 to T are tools, T+1 is the tool
        // action row, T+2 to T+S+1 are steps, and anything after is the footer. With T=1 and S=2
        // this gives header 0, tool 1, action row 2, steps 3 and 4, and footer 5.
        if (position == 0) {
            return 0x37;
        } else if (position > 0 && position < courseData.toolList.size() + 1) {
            return 0x42;
        } else if (position == courseData.toolList.size() + 1){
            return 0x4d;
        } else if (position > courseData.toolList.size() + 1 && position < courseData.stepList.size() + courseData.toolList.size() + 2) {
            return 0x58;
        } else {
            return 0x63;
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == 0 || toPosition == 0) {
            return;
        }

        if (courseData == null) {
            return;
        }

        // toolListEnd is the position of the tool action row and stepListEnd the position of the
        // footer. With 1 tool and 2 steps they are 2 and 5, so tools may move within position 1
        // and steps within positions 3 to 4.
        int toolListEnd = 0;
        int stepListEnd = 0;
        int toolListStart = 0;
        if (courseData.toolList != null) {
            toolListEnd = courseData.toolList.size() + 1;
            if (courseData.stepList != null) {
                stepListEnd = courseData.stepList.size() + toolListEnd + 1;
            }
            toolListStart = toolListEnd;
        } else {
            if (courseData.stepList != null) {
                toolListEnd = 1;
                stepListEnd = courseData.stepList.size() + 2;
            }
        }

        if (fromPosition > 0 && fromPosition < toolListStart && toPosition > 0 && toPosition < toolListStart) {
            if (fromPosition < toPosition) {
                // Moving down bubbles the item forward one swap at a time, with list index equal
                // to position minus 1. From position 1 to 3, it swaps indexes 0 and 1, then 1 and
                // 2, leaving the item at index 2 and the others shifted up.
                for (int i = fromPosition; i < toPosition; i ++) {
                    Collections.swap(courseData.toolList, i - 1, i);
                }
            } else {
                // Moving up swaps backwards: from position 3 to 1 it swaps indexes 2 and 1, then 1
                // and 0.
                for (int i = fromPosition; i > toPosition; i --) {
                    Collections.swap(courseData.toolList, i - 1, i - 2);
                }
            }
        } else if (fromPosition > toolListEnd && fromPosition < stepListEnd && toPosition > toolListEnd && toPosition < stepListEnd) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i ++) {
                    // The step list index is position minus toolListStart minus 1, so with one
                    // tool, position 3 is index 0.
                    Collections.swap(courseData.stepList, i - toolListStart - 1, i - toolListStart);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i --) {
                    Collections.swap(courseData.stepList, i - toolListStart - 1, i - toolListStart - 2);
                }
            }
        } else {
            // Any move outside the allowed ranges returns here, before the lists or the views
            // change.
            return;
        }

        // After the move is announced, every row from the smaller of the two positions to the end
        // is rebound, so step numbers and labels match the new order.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), getItemCount() - Math.min(fromPosition, toPosition));
    }

    @Override
    public void onItemSwiped(int position) {

    }

    /**
     * Views of the footer row. The tip field is set to start at the top left, to allow many lines,
     * and to count up to 300, the same limit the post check uses.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public ImageView addStepPicView;
        public TextView addStepBtn;
        public TextView adjustStepBtn;
        public BBTEditTextWithCountView tipEdit;
        public TextView postCourseBtn;

        public FooterViewHolder(View itemView) {
            super(itemView);

            addStepPicView = (ImageView) itemView.findViewById(R.id.bbt_course_add_step_pic);
            addStepBtn = (TextView) itemView.findViewById(R.id.bbt_course_add_step_btn);
            adjustStepBtn = (TextView) itemView.findViewById(R.id.bbt_course_adjust_step_btn);
            tipEdit = (BBTEditTextWithCountView) itemView.findViewById(R.id.bbt_course_tip_edit_text);
            tipEdit.editText.setGravity(Gravity.TOP | Gravity.LEFT);
            tipEdit.editText.setMaxLines(999);
            tipEdit.setMaxCount(300);
            postCourseBtn = (TextView) itemView.findViewById(R.id.bbt_course_post_course_btn);
        }
    }

    /**
     * Views of one step row, looked up once when the row is inflated and reused on every rebind.
     * The row has two separate delete buttons.
     */
    class StepViewHolder extends RecyclerView.ViewHolder {

        public ImageView stepDeleteBtn;
        public ImageView stepAdjustBtn;
        public TextView stepNumText;
        public TextView stepPositionText;
        public ImageView deleteStepBtn;
        public ImageView stepImageView;
        public TextView stepImageTipsView;
        public EditText stepDescEdit;
        public TextView stepDescNumText;

        public StepViewHolder(View itemView) {
            super(itemView);

            stepDeleteBtn = (ImageView) itemView.findViewById(R.id.bbt_course_step_delete_btn);
            stepAdjustBtn = (ImageView) itemView.findViewById(R.id.bbt_course_step_adjust_btn);
            stepNumText = (TextView) itemView.findViewById(R.id.bbt_course_step_num_text);
            stepPositionText = (TextView) itemView.findViewById(R.id.bbt_course_step_position_text);
            deleteStepBtn = (ImageView) itemView.findViewById(R.id.bbt_course_delete_step_btn);
            stepImageView = (ImageView) itemView.findViewById(R.id.bbt_course_step_image_view);
            stepImageTipsView = (TextView) itemView.findViewById(R.id.bbt_course_step_image_tips_view);
            stepDescEdit = (EditText) itemView.findViewById(R.id.bbt_course_step_desc_view);
            stepDescNumText = (TextView) itemView.findViewById(R.id.bbt_course_step_desc_num_view);
        }
    }

    /**
     * Views of the tool action row: add a tool by picture or by text, toggle reorder mode, and
     * request step photos.
     */
    class ToolAddViewHolder extends RecyclerView.ViewHolder {

        public ImageView addToolPic;
        public TextView addToolBtn;
        public TextView adjustToolBtn;
        public TextView selectMostStepBtn;

        public ToolAddViewHolder(View itemView) {
            super(itemView);

            addToolPic = (ImageView) itemView.findViewById(R.id.bbt_course_add_tool_pic);
            addToolBtn = (TextView) itemView.findViewById(R.id.bbt_course_add_tool_btn);
            adjustToolBtn = (TextView) itemView.findViewById(R.id.bbt_course_adjust_tool_btn);
            selectMostStepBtn = (TextView) itemView.findViewById(R.id.bbt_course_select_most_step_btn);
        }
    }

    /**
     * Views of one tool row: name, brand and quantity fields plus the delete and drag buttons
     * shown in adjust mode.
     */
    class ToolViewHolder extends RecyclerView.ViewHolder {

        public ImageView toolDeleteBtn;
        public ImageView toolAdjustBtn;
        public EditText toolEdit;
        public EditText brandEdit;
        public EditText numEdit;

        public ToolViewHolder(View itemView) {
            super(itemView);

            toolDeleteBtn = (ImageView) itemView.findViewById(R.id.bbt_course_tool_delete_btn);
            toolAdjustBtn = (ImageView) itemView.findViewById(R.id.bbt_course_tool_adjust_btn);
            toolEdit = (EditText) itemView.findViewById(R.id.bbt_course_tool_edittext);
            brandEdit = (EditText) itemView.findViewById(R.id.bbt_course_brand_edittext);
            numEdit = (EditText) itemView.findViewById(R.id.bbt_course_num_edittext);
        }
    }

    /**
     * Views of the header row: cover, title with its counter, description with its counter, and
     * the tag area.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout coverLayout;
        public ImageView coverImageView;
        public ImageView coverEditBtn;
        public LinearLayout coverTipsLayout;
        public EditText titleEdit;
        public TextView titleNumText;
        public EditText descEdit;
        public LinearLayout addTagBtn;
        public TextView activityText;
        public BBTWrapLinearLayout topicLayout;
        public TextView descNumText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            coverLayout = (RelativeLayout) itemView.findViewById(R.id.bbt_course_cover_layout);
            coverImageView = (ImageView) itemView.findViewById(R.id.bbt_course_cover_image_view);
            coverEditBtn = (ImageView) itemView.findViewById(R.id.bbt_course_cover_edit_image_btn);
            coverTipsLayout = (LinearLayout) itemView.findViewById(R.id.bbt_course_cover_tips_layout);
            titleEdit = (EditText) itemView.findViewById(R.id.bbt_course_name_edit_text);
            titleNumText = (TextView) itemView.findViewById(R.id.bbt_course_name_num_text);
            descEdit = (EditText) itemView.findViewById(R.id.bbt_course_name_desc_text);
            addTagBtn = (LinearLayout) itemView.findViewById(R.id.bbt_course_add_comment_add_tag_btn);
            activityText = (TextView) itemView.findViewById(R.id.bbt_course_add_activity_text);
            topicLayout = (BBTWrapLinearLayout) itemView.findViewById(R.id.bbt_course_add_topic_layout);
            descNumText = (TextView) itemView.findViewById(R.id.bbt_course_name_desc_num_text);

        }
    }

    // Whether the text is taller than the visible area of the edit text
    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // getLayout must already exist. Here this method only runs from touch listeners, that is,
        // on fields already on screen.
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight()
                - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // The scroll range is the full height of the text layout, and the extent is the visible
        // height inside the padding. Their difference is how far the text can scroll.
        int scrollDifference = scrollRange - scrollExtent;

        if(scrollDifference == 0) {
            return false;
        }

        // For example, 600 px of text in a 400 px box gives 200, and the result is true at every
        // scroll offset. Text shorter than the box gives a negative difference and false while
        // unscrolled.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Host side of the editor. The adapter asks it to pick pictures and tags, to lock parent
     * scrolling and to post the draft. None of its methods return a value, and the adapter's
     * public setters, such as setCoverPic, setStepPic, addSteps and setTags, are how new data
     * reaches the adapter.
     */
    public interface CourseEditCallback {
        /**
         * count is how many more steps may be added, computed from MAX_ITEMS, the step count and
         * the trailing blank steps.
         */
        public void onAddStepPhotos(int count);

        /**
         * Called only after every post check passes and the blank steps have been removed.
         */
        public void onPostCourse(PostCourseData data);

        /**
         * stepPosition is a stepList index, not an adapter position.
         */
        public void onStepPicClick(int stepPosition);

        public void onCoverClick();

        /**
         * Receives the tag lists as they were given to setTags, with the extra tags still kept
         * apart from the talk tags.
         */
        public void onTagClick(String activityTag, ArrayList<String> talkTags, ArrayList<String> extraTags);

        /**
         * true while a scrollable text field is touched, and false on that touch's ACTION_UP.
         */
        public void onScrollLockChanged(boolean lock);
    }
}
