package card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of cards (the About page): the logo on top when shown, the cards in the order added, and
 * the product's contact lines (application name, brand, e-mail, website, domain) after them.
 */
public class PageBuilder {

    private final Context context;
    private final List<CardBuilder> cards = new ArrayList<>();
    private boolean logo;
    private int logoResId;
    private String email;
    private String website;
    private String domain;
    private String appName;
    private String brand;

    public PageBuilder(Context context) {
        this.context = context;
    }

    public PageBuilder setLogo(boolean logo) {
        this.logo = logo;
        return this;
    }

    public PageBuilder setLogoResId(int logoResId) {
        this.logoResId = logoResId;
        return this;
    }

    public PageBuilder addCard(CardBuilder card) {
        cards.add(card);
        return this;
    }

    public PageBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public PageBuilder setWebsite(String website) {
        this.website = website;
        return this;
    }

    public PageBuilder setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public PageBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public PageBuilder setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    /** The page's view, to be set as the screen's content. */
    public View build() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        if (logo && logoResId != 0) {
            ImageView logoView = new ImageView(context);
            logoView.setImageResource(logoResId);
            page.addView(logoView);
        }
        for (CardBuilder card : cards)
            page.addView(card.build(context));
        for (String line : new String[] {appName, brand, email, website, domain}) {
            if (line != null) {
                TextView lineView = new TextView(context);
                lineView.setText(line);
                page.addView(lineView);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }
}
