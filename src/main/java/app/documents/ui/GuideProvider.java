/*
 * Lets an implementer hand out a Guide through one getter.
 */
package app.documents.ui;

import com.sg.norsalor.guide.Guide;

public interface GuideProvider {

    Guide getGuide();
}
