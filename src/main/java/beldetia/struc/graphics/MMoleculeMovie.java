package beldetia.struc.graphics;

import beldetia.struc.*;

import java.util.List;

/**
 * The records of a multi-page document as frames; the current frame is the selected page's.
 */
public class MMoleculeMovie {
    private final List<Molecule> frames;
    private final PageSettings pageSettings;

    public MMoleculeMovie(List<Molecule> frames, PageSettings pageSettings) {
        // The list is kept as passed, so the frames see later changes to the document's records.
        this.frames = frames;
        this.pageSettings = pageSettings;
    }

    public Molecule getCurrentMolecule() {
        // The selected page is used directly as a 0-based frame index.
        return frames.get(pageSettings.getSelectedPage());
    }

    public int getFrameCount() {
        return frames.size();
    }
}
