/*
 * Base for SWRL rule planners: reports OWL_SWRL as the supported problem language, keeps
 * preprocessing always off, and holds a state-space graph flag for subclasses to read.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.Planner;
import fi.dalviria.pe.fast.planning.ProblemLanguage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public abstract class SwrlRulePlanner implements Planner {

    protected static final Collection<ProblemLanguage> SUPPORTED_LANGUAGES = Arrays.asList(ProblemLanguage.OWL_SWRL);

    private boolean buildStatespaceGraph;

    /**
     * Returns a read-only view, so callers cannot change the shared static list through it.
     */
    public Collection<ProblemLanguage> getSupportedLanguages() {
        return Collections.unmodifiableCollection(SUPPORTED_LANGUAGES);
    }

    public boolean isPreprocessing() {
        return false;
    }

    /**
     * The argument is ignored, so isPreprocessing keeps returning false.
     */
    public void setPreprocessing(boolean preprocessing) {
        return;
    }

    public boolean isBuildStatespaceGraph() {
        return buildStatespaceGraph;
    }

    public void setBuildStatespaceGraph(boolean buildStatespaceGraph) {
        this.buildStatespaceGraph = buildStatespaceGraph;
    }
}
