/*
 * Bottom dialog for writing a note on a selected passage and choosing whether it is private or
 * public. showEditor builds the dialog, applies the theme, binds the note, listener and stats
 * info, then shows it; show focuses the editor and raises the keyboard after a short delay. Each
 * edit refreshes the send button state and the character counter. Sending copies the text and type
 * into the bound note and passes it to updateNote, while cancelling hands the draft text and type
 * to saveNote without changing the note. Note type 2 is treated as public and any other value as
 * private.
 */
package com.bravadex.reader.note.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.note.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 笔记编辑对话框
 */
public class NoteEditorDialog extends Dialog {
    /**
     * Main-looper handler, so keyboard show and hide run on the UI thread after the dialog's own
     * show or dismiss work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NoteEditListener listener;

    private View contentView;
    private EditText editText;
    private TextView selectContent;
    private TextView wordCount;
    private TextView sendView;
    private ImageView quotationImage;
    private View divider;
    private TextView noteTypeView;
    private BookNote note;
    private Drawable publicIcon;
    private Drawable privateIcon;
    private ColorStateList privateColor;
    private ColorStateList publicColor;
    /**
     * Visibility chosen in the editor (2 public, otherwise private); it can differ from the note's
     * stored type until send copies it across.
     */
    private int noteType;

    private String page;
    private String statSource;

    /**
     * One listener is shared by the send and visibility views and tells them apart by identity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == sendView) {
                onSendClicked();
            } else if (v == noteTypeView) {
                toggleNoteType();
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also fires for the setText in setEditorText, so the send state is set as soon as a
            // note is bound.
            updateSendButton();
            updateWordCount(s.length());
        }
    };

    public static NoteEditorDialog showEditor(Activity context, BookNote note,
                                         String oldContent, int oldNoteType, ThemePalette palette,
                                         NoteEditListener listener, String page, String statSource) {
        // Returns null without showing when the activity is missing or finishing, so callers must
        // handle null.
        if (context == null || context.isFinishing()) {
            return null;
        }

        // Background values 4 and 0 are treated as night, which only selects the visibility colors
        // in applyTheme.
        boolean isNight = palette.getBackgroundColor() == 4
                || palette.getBackgroundColor() == 0;

        NoteEditorDialog dialog = new NoteEditorDialog(context);
        // applyTheme runs before bindNote so updateNoteTypeView finds the tinted icons and colors
        // already in place.
        dialog.applyTheme(palette, isNight);
        dialog.bindNote(note, oldContent, oldNoteType);
        dialog.setListener(listener);
        dialog.setPageInfo(page, statSource);
        dialog.show();
        // The last argument is true when the note has no uuid yet, i.e. it is logged as a new
        // note.
        ReaderStats.logEditNoteShow(page, note.getBookId(), statSource, TextUtils.isEmpty(note.getUuid()));
        return dialog;
    }

    public NoteEditorDialog(Context context) {
        super(context, R.style.bottom_dialog);
        // Views are inflated in the constructor, so applyTheme and bindNote can be called right
        // after construction.
        initView();

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.bottom_dialog_animation);
        }

        // Back or outside-touch cancel reports the current text and type to saveNote as separate
        // values and leaves the BookNote untouched; bindNote must have run, since note is read
        // here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                String text = editText.getText().toString();
                if (listener != null) {
                    listener.saveNote(note, text, noteType);
                }
                ReaderStats.logEditNoteClose(page, note.getBookId(), statSource);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Focus and the keyboard request are delayed 200 ms so the dialog window is attached
        // before the soft input is asked for.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 键盘异步显示
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hiding the keyboard is posted so it runs after the dismiss has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideSoftInput(getContext(), editText);
            }
        });
    }

    private void initView() {
        setContentView(R.layout.note_editor);
        contentView = findViewById(R.id.content_view);
        editText =  findViewById(R.id.note_edit_text);
        selectContent = findViewById(R.id.select_content);
        wordCount = findViewById(R.id.word_count);
        noteTypeView = findViewById(R.id.note_type);
        sendView = findViewById(R.id.send);
        divider = findViewById(R.id.line);
        quotationImage = findViewById(R.id.quotation_image);

        // The enabled state is what updateSendButton toggles; the selected flag is only set here.
        sendView.setSelected(true);
        sendView.setOnClickListener(clickListener);
        noteTypeView.setOnClickListener(clickListener);

        // Input is capped at 300 characters, the same limit shown by the counter.
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(300) });
        editText.addTextChangedListener(textWatcher);

        // Loaded once here; applyTheme replaces them with tinted copies.
        privateIcon = ContextCompat.getDrawable(getContext(), R.drawable.note_visible_private);
        publicIcon = ContextCompat.getDrawable(getContext(), R.drawable.note_visible_public);
    }

    public void setListener(NoteEditListener listener) {
        this.listener = listener;
    }

    public void applyTheme(ThemePalette palette, boolean isNight) {
        contentView.setBackgroundResource(palette.getTintColor());

        editText.setTextColor(ContextCompat.getColor(getContext(), palette.getSubTextColor()));
        editText.setHintTextColor(ContextCompat.getColorStateList(getContext(), palette.getLinkColor()));
        selectContent.setTextColor(ContextCompat.getColorStateList(getContext(), palette.getLinkColor()));
        wordCount.setTextColor(ContextCompat.getColorStateList(getContext(), palette.getLinkColor()));
        sendView.setTextColor(ContextCompat.getColorStateList(getContext(), palette.getDividerColor()));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(),
                palette.getButtonColor()));

        TintUtils.setBackgroundTintRes(noteTypeView, palette.getHintColor());
        TintUtils.setImageTintRes(quotationImage, palette.getButtonColor());

        privateColor = ContextCompat.getColorStateList(getContext(), isNight
                ? R.color.book_note_private_night : R.color.book_note_private_day);
        publicColor = ContextCompat.getColorStateList(getContext(), isNight
                ? R.color.book_note_public_night : R.color.book_note_public_day);

        // Tinting reassigns the fields, so each later call to applyTheme tints the drawables
        // produced by the previous call.
        privateIcon = TintUtils.tintDrawable(privateIcon, privateColor);
        publicIcon = TintUtils.tintDrawable(publicIcon, publicColor);

        // setCompoundDrawables draws with the drawable's existing bounds, so without these bounds
        // the icons would not size correctly.
        privateIcon.setBounds(0, 0, privateIcon.getIntrinsicWidth(),
                privateIcon.getIntrinsicHeight());
        publicIcon.setBounds(0, 0, publicIcon.getIntrinsicWidth(),
                publicIcon.getIntrinsicHeight());

        // Keeps the icon and color in step with the current visibility after a re-theme; the label
        // text is left to updateNoteTypeView.
        if (noteType == 2) {
            noteTypeView.setCompoundDrawables(publicIcon, null, null, null);
            noteTypeView.setTextColor(publicColor);
        } else {
            noteTypeView.setCompoundDrawables(privateIcon, null, null, null);
            noteTypeView.setTextColor(privateColor);
        }
    }

    public void bindNote(BookNote note, String oldContent, int oldNoteType) {
        // oldContent and oldNoteType are the draft shown in the editor, which may differ from what
        // the note stores.
        this.noteType = oldNoteType;
        // The note must be assigned before setEditorText, because the text change triggers
        // updateSendButton, which reads note.getNote().
        this.note = note;

        selectContent.setText(note.getDigest());
        setEditorText(oldContent);
        updateNoteTypeView();
    }

    private void setEditorText(String oldContent) {
        // Places the cursor at the end: "abc" gives selection 3 and counter "3/300", while an
        // empty or null draft gives 0.
        final int selection = TextUtils.isEmpty(oldContent) ? 0 : oldContent.length();
        editText.setText(oldContent);
        editText.setSelection(selection);
        updateWordCount(selection);
    }

    private void updateWordCount(int count) {
        // The count is the text length in characters, e.g. 42 becomes "42/300".
        String str = count + "/300";
        wordCount.setText(str);
    }

    private void updateNoteTypeView() {
        // A public note labels the button as sending; a private one labels it as saving.
        if (noteType == 2) {
            noteTypeView.setText(R.string.note_visible_public);
            noteTypeView.setTextColor(publicColor);
            noteTypeView.setCompoundDrawables(publicIcon, null, null, null);
            sendView.setText(R.string.note_send);
        } else {
            noteTypeView.setText(R.string.note_visible_private);
            noteTypeView.setTextColor(privateColor);
            noteTypeView.setCompoundDrawables(privateIcon, null, null, null);
            sendView.setText(R.string.save);
        }
    }

    /**
     * Disabled for blank or whitespace-only text. If the text matches the stored note exactly, the
     * button is enabled only when the chosen type differs from the stored type, e.g. stored "hi"
     * with type 1, editor "hi" with type 2, enabled; any text change enables it.
     */
    private void updateSendButton() {
        String current = editText.getText().toString();
        if (TextUtils.isEmpty(current.trim())) {
            sendView.setEnabled(false);
        } else {
            if (TextUtils.equals(current, note.getNote())) {
                sendView.setEnabled(noteType != note.getNoteType());
            } else {
                sendView.setEnabled(true);
            }
        }
    }

    private void onSendClicked() {
        // Stats are logged first. dismiss does not trigger the cancel listener, so a send never
        // also calls saveNote.
        ReaderStats.logEditNoteSend(page, note.getBookId(), note.getUuid(), statSource,
                TextUtils.isEmpty(note.getUuid()), noteType == 2);
        dismiss();
        if (listener != null) {
            // showResultToast must run before submitNote because it compares against the note's
            // stored type, which submitNote overwrites.
            showResultToast();
            submitNote();
        }
    }

    private void submitNote() {
        String current = editText.getText().toString();
        // The bound note is changed in place before it is handed to updateNote.
        note.setNote(current);
        note.setNoteType(noteType);
        listener.updateNote(note);
    }

    private void showResultToast() {
        // An existing note (non-empty uuid) that was stored as type 1 and is now public gets the
        // edit-to-public message; any other public send gets the send-success message, and a
        // private one gets the save message.
        if (noteType == 2) {
            if (!TextUtils.isEmpty(note.getUuid())
                    && note.getNoteType() == 1) {
                listener.showMessage(R.string.note_send_edit_public);
            } else {
                listener.showMessage(R.string.note_send_success);
            }
        } else {
            listener.showMessage(R.string.note_save_success);
        }
    }

    private void toggleNoteType() {
        // Flips between 2 and 1; any other starting value becomes 2.
        if (noteType == 2) {
            noteType = 1;
        } else {
            noteType = 2;
        }
        updateNoteTypeView();
        // The send state is refreshed because a type change alone can enable or disable sending.
        updateSendButton();
        ReaderStats.logEditNotePublic(page, note.getBookId(), statSource,
                noteType == 2);
    }

    public void setPageInfo(String page, String statSource) {
        this.page = page;
        this.statSource = statSource;
    }
}
