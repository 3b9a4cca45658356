/*
 * Renders the chat history, a list of JSONObjects, into list rows and supports searching it. Each
 * getView parses its row into a ChatItem, fills the views, may speak the translation, clears
 * one-shot display flags, and writes the updated JSON back to the activity's translations at the
 * same position. The filter swaps the displayed list for matching copies marked not original, so
 * those copies skip that write-back. Taps on a row's bubbles read the row position back from a
 * hidden text view, then either open an options dialog or resend a failed translation.
 */
package com.jaldeza.translate.classes;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;
import com.jaldeza.translate.fragments.TranslationDialogItemOptionsFragment;
import com.jaldeza.translate.fragments.TranslationDialogItemSourceOptionsFragment;
import com.jaldeza.translate.fragments.TranslationFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomChatRowAdapter extends BaseAdapter implements Filterable {
    /**
     * The list that getView reads. It starts as the caller's list; the filter replaces it with a
     * list of matching copies or restores mAllTranslations.
     */
    private ArrayList<JSONObject> mListData;
    /**
     * Every row, searched by the filter. It is the same list object passed to the constructor, so
     * additions to that list show up here.
     */
    private ArrayList<JSONObject> mAllTranslations;
    private LayoutInflater mInflater;
    /**
     * Shared by all rows. getView points it at the current row's holder before initEvents binds
     * listeners to it.
     */
    private ViewHolder holder;
    private TranslationFragment mFragment;
    private MainActivity mMainActivity;
    private TranslationDialogItemOptionsFragment mOptionsFragment;
    private TranslationDialogItemSourceOptionsFragment mSourceOptionsFragment;
    /**
     * Rebuilt on each getView call; the write-back at the end of getView serialises this instance.
     */
    private ChatItem chatItem;

    public CustomChatRowAdapter(MainActivity mainActivity, TranslationFragment fragment, ArrayList<JSONObject> mData) {
        mFragment = fragment;
        mListData = mData;
        mAllTranslations = mData;
        mMainActivity = mainActivity;
        mInflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        TextView chat_id;
        TableLayout translation_bubble;
        TextView source;
        TableLayout source_bubble;
        TextView target;
        TextView source_lg;
        TextView target_lg;
        ProgressBar pb;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                ArrayList<JSONObject> filteredTranslations = new ArrayList<JSONObject>();

                // Case-insensitive match against both the source and the translated text
                if(constraint.length() > 0) {
                    // Example: the constraint "Hola" becomes "hola" and matches a row whose s is
                    // "Hola amigo".
                    constraint = constraint.toString().toLowerCase();
                    // A row missing s or t throws and ends the loop early, keeping the matches
                    // found so far.
                    try {
                        for (int i = 0; i < mAllTranslations.size(); i++) {
                            // A copy, so the flag below stays off the activity's translations.
                            JSONObject item = new JSONObject(mAllTranslations.get(i).toString());
                            if (
                                    item.getString("s").toLowerCase().contains(constraint) ||
                                            item.getString("t").toLowerCase().contains(constraint)
                                    ) {
                                // getView then skips writing this row back to the activity's
                                // translations.
                                item.put("isOriginal", false);
                                filteredTranslations.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    results.count = filteredTranslations.size();
                    results.values = filteredTranslations;
                } else {
                    // An empty constraint restores the full list itself rather than copies, so its
                    // rows are written back again.
                    results.count = mAllTranslations.size();
                    results.values = mAllTranslations;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mListData = (ArrayList<JSONObject>) results.values;
                // The count label is updated only when the translation screen is the one showing.
                Fragment fragment = mMainActivity.getCurrentFragment();
                if(fragment instanceof TranslationFragment) {
                    ((TranslationFragment) fragment).updateCountView(results.count);
                }
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    public int getCount() {
        return mListData.size();
    }

    public Object getItem(int position) {
        return mListData.get(position);
    }

    /**
     * Returns the position, so ids change when a search narrows the list.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Creates new dialog instances on every call; showOptionsDialog and
        // showSourceOptionsDialog use whichever instances the latest getView created.
        mOptionsFragment = new TranslationDialogItemOptionsFragment();
        mSourceOptionsFragment = new TranslationDialogItemSourceOptionsFragment();
        chatItem = new ChatItem(mListData.get(position));

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();

            holder.chat_id = (TextView) convertView.findViewById(R.id.chat_id);
            holder.translation_bubble = (TableLayout) convertView.findViewById(R.id.translation);
            holder.source = (TextView) convertView.findViewById(R.id.source);
            holder.source_bubble = (TableLayout) convertView.findViewById(R.id.source_bubble);
            holder.target = (TextView) convertView.findViewById(R.id.target);
            holder.source_lg = (TextView) convertView.findViewById(R.id.source_lg);
            holder.target_lg = (TextView) convertView.findViewById(R.id.target_lg);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.spinner);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must follow the holder lookup, since initEvents binds listeners to the holder field just
        // set.
        initEvents();

        ImageView iv = (ImageView) convertView.findViewById(R.id.exclamation);
        if(this.chatItem.retry) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        // The position stored as text is later parsed back by getChatIdFromTranslationView and
        // getChatIdFromSourceView to index mListData. The tag is the row's id in the activity's
        // translations, which the options dialogs look the row up by.
        holder.chat_id.setText("" + position);
        holder.chat_id.setTag(this.chatItem.getId());
        holder.source.setText(this.chatItem.text);
        holder.target.setText(this.chatItem.translation);
        holder.source_lg.setText(this.chatItem.from.toUpperCase());
        holder.target_lg.setText(this.chatItem.to.toUpperCase());

        // firstTime is cleared below only once a translation exists. A row still waiting therefore
        // stays eligible and is spoken when its translation arrives and the row is redrawn.
        if (
                !this.chatItem.retry &&
                        mMainActivity.mAppPreferences.isAutoTtsEnabled() &&
                        this.chatItem.getFirstTime()
                ) {
            mMainActivity.speak(this.chatItem.getTranslation(), this.chatItem.getTo());
        }

        if (this.chatItem.getFirstTime() && this.chatItem.getTranslation().length() > 0) {
            this.chatItem.setFirstTime(false);
        }

        // Progress hides the bubble with INVISIBLE, which keeps its space, and shows the spinner.
        if (this.chatItem.progress) {
            holder.translation_bubble.setVisibility(View.INVISIBLE);
            holder.pb.setVisibility(View.VISIBLE);
        } else {
            holder.translation_bubble.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.INVISIBLE);
        }

        // Animation overrides the progress state and plays once: clearing animate and progress on
        // the item lets the write-back stop the next redraw from replaying it.
        if (this.chatItem.animate) {
            holder.pb.setVisibility(View.INVISIBLE);
            holder.translation_bubble.setVisibility(View.VISIBLE);
            Animation an = AnimationUtils.loadAnimation(mMainActivity, R.anim.bubble);
            holder.translation_bubble.startAnimation(an);
            this.chatItem.cancelAnimate();
            this.chatItem.cancelProgress();
        }

        // Filtered copies have isOriginal false and are skipped, since their position in mListData
        // is not their position in the activity's translations.
        if(this.chatItem.isOriginal) {
            mMainActivity.getTranslations().set(position, chatItem.toJson());
        }

        return convertView;
    }

    public void showOptionsDialog(String text, String languageCode, int id) {
        Log.d("chatId", "" + id);
        Bundle args = new Bundle();
        args.putString("translation", text);
        args.putString("languageCode", languageCode);
        args.putInt("id", id);
        // Shows nothing if this instance is already added, so a second tap on the same instance
        // does not add it twice.
        if (!mOptionsFragment.isAdded()) {
            mOptionsFragment.setArguments(args);
            mOptionsFragment.show(mMainActivity.getFragmentManager(), "Options");
        }
    }

    public void showSourceOptionsDialog(String text, int id) {
        Log.d("chatId", "" + id);
        Bundle args = new Bundle();
        args.putString("source", text);
        args.putInt("id", id);
        if (!mSourceOptionsFragment.isAdded()) {
            mSourceOptionsFragment.setArguments(args);
            mSourceOptionsFragment.show(mMainActivity.getFragmentManager(), "Options");
        }
    }

    private void openTargetOptionsDialog(View view) {
        Animation anim_chat_target_item_click = AnimationUtils.loadAnimation(mMainActivity, R.anim.chat_target_item_click);
        view.startAnimation(anim_chat_target_item_click);
        TextView target_text = (TextView) view.findViewById(R.id.target);
        TextView target_lg = (TextView) view.findViewById(R.id.target_lg);
        // The dialog takes the row's id in the activity's translations, not its place in a search.
        int id = new ChatItem(mListData.get(getChatIdFromTranslationView(view))).getId();
        showOptionsDialog(target_text.getText().toString(), target_lg.getText().toString(), id);
    }

    private void openSourceOptionsDialog(View view) {
        Animation anim_chat_source_item_click = AnimationUtils.loadAnimation(mMainActivity, R.anim.chat_source_item_click);
        view.startAnimation(anim_chat_source_item_click);
        TextView source_text = (TextView) view.findViewById(R.id.source);
        int id = new ChatItem(mListData.get(getChatIdFromSourceView(view))).getId();
        showSourceOptionsDialog(source_text.getText().toString(), id);
    }

    private void initEvents() {
        // A tap and a long press do the same thing: a row marked for retry is translated again,
        // and any other row opens the translation's options.
        holder.translation_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int chatId = getChatIdFromTranslationView(view);
                ChatItem newChatItem = new ChatItem(mListData.get(chatId));
                if(newChatItem.retry) {
                    translateAgain(newChatItem);
                } else {
                    openTargetOptionsDialog(view);
                }
            }
        });

        holder.translation_bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int chatId = getChatIdFromTranslationView(view);
                ChatItem newChatItem = new ChatItem(mListData.get(chatId));
                if(newChatItem.retry) {
                    translateAgain(newChatItem);
                } else {
                    openTargetOptionsDialog(view);
                }
                // Consumed, so the click listener does not fire as well.
                return true;
            }
        });

        holder.source_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSourceOptionsDialog(view);
            }
        });

        holder.source_bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openSourceOptionsDialog(view);
                return true;
            }
        });

    }

    /**
     * Marks the row busy, lets the fragment store it and hand back its id, then requests a new
     * translation with that id. The request uses the activity's current source and target
     * languages, not the row's own from and to.
     */
    private void translateAgain(ChatItem chatItem) {
        chatItem.showProgress();
        int newId = mFragment.updateChat(chatItem);
        MainActivity.sApi.translate(
                mFragment.mHandler,
                chatItem.getText(),
                mMainActivity.mLanguages.getSourceLanguage(),
                mMainActivity.mLanguages.getTargetLanguage(),
                newId
        );
    }

    /**
     * The translation bubble sits two levels below the row's LinearLayout and the source bubble
     * one level, so the two lookups climb different distances to reach the same chat_id view. The
     * text parsed is the position that getView wrote.
     */
    private int getChatIdFromTranslationView(View view) {
        TextView id = (TextView) ((LinearLayout) (view.getParent()).getParent()).findViewById(R.id.chat_id);
        return Integer.parseInt(id.getText().toString());
    }

    private int getChatIdFromSourceView(View view) {
        TextView id = (TextView) ((LinearLayout) (view.getParent())).findViewById(R.id.chat_id);
        return Integer.parseInt(id.getText().toString());
    }
}
