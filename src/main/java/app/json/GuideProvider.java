/*
 * Contract for any object able to supply a Guide instance.
 */
package app.json;

import com.sg.norsalor.guide.Guide;

public interface GuideProvider {

    Guide getGuide();
}
