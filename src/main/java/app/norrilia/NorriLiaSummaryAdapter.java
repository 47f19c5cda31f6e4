/*
 * Binds a list of BookInfo records to product pack rows, one row per book. Title, ISBN, language
 * and genre each get their own view, and author and publisher share a two-line subtitle.
 */
package app.norrilia;

import app.model2.BookInfo;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class NorriLiaSummaryAdapter extends RecyclerView.Adapter<NorriLiaSummaryAdapter.SummaryItemViewHolder> {
    private List<BookInfo> items;

    public NorriLiaSummaryAdapter(List<BookInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull SummaryItemViewHolder holder, int position) {
        BookInfo item = items.get(position);
        holder.titleView.setText(item.getTitle());

        String subtitle = item.getAuthor() + "\n" + item.getPublisher();
        SpannableString spannableString = new SpannableString(subtitle);
        // The span starts at the author's length and runs to the end, so the newline and the
        // publisher are drawn at three quarters size; with author "Ann" and publisher "Pub", the
        // text is 7 characters and the span covers 3 to 7.
        spannableString.setSpan(new RelativeSizeSpan(0.75f), item.getAuthor().length(), subtitle.length(), 0);
        holder.subtitleView.setText(spannableString);

        // The holder's field names do not match their content: the value view shows the ISBN, the
        // code view the language, and the amount view the genre.
        holder.valueView.setText(item.getIsbn());
        holder.codeView.setText(item.getLanguage());
        holder.amountView.setText(item.getGenre());
    }

    @Override
    @NonNull
    public SummaryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_pack_row, parent, false);
        return new SummaryItemViewHolder(view);
    }

    class SummaryItemViewHolder extends RecyclerView.ViewHolder {
        private DmTextView titleView;
        private TextView subtitleView;
        private DmTextView codeView;
        private DmTextView valueView;
        private DmTextView amountView;

        public SummaryItemViewHolder(View itemView) {
            super(itemView);

            titleView = (DmTextView) itemView.findViewById(R.id.book_info_title);
            subtitleView = (TextView) itemView.findViewById(R.id.book_info_author_and_publisher);
            codeView = (DmTextView) itemView.findViewById(R.id.book_info_language);
            valueView = (DmTextView) itemView.findViewById(R.id.book_info_isbn);
            amountView = (DmTextView) itemView.findViewById(R.id.book_info_genre);
        }
    }
}
