/*
 * Stores a layered planning graph as four parallel lists indexed by level: action and proposition
 * bit sets plus their mutex bit arrays. addLevel appends one entry to each list together, which
 * keeps them aligned, and counts the level. Once a fixed-point level is set, every getter clamps
 * its index to it, so a request for a deeper level returns the fixed-point level. For example,
 * with fixed point 3, getPropositions(7) reads level 3. clear empties all lists and the nogood map
 * and restores the unset state.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.BitArray;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanningGraph {

  private List<BitSet> propositionLevels = new ArrayList<BitSet>();

  private List<BitSet> actionLevels = new ArrayList<BitSet>();

  private Map<Integer, List<BitSet>> nogoodTuples = new HashMap<Integer, List<BitSet>>();

  /**
   * -1 means no fixed point yet; the getters then use the index as given, and an index past the
   * last added level fails in List.get.
   */
  private int fixedPointLevel = -1;

  /**
   * Raised both by addLevel and by increaseLevelCount.
   */
  private int levelCount;

  private List<BitArray> mutexPropositionLevels = new ArrayList<BitArray>();

  private List<BitArray> mutexActionLevels = new ArrayList<BitArray>();

  private List<BitSet> getPropositionLevels() {
    return propositionLevels;
  }

  private List<BitSet> getActionLevels() {
    return actionLevels;
  }

  public void clear() {
    actionLevels.clear();
    propositionLevels.clear();
    mutexActionLevels.clear();
    mutexPropositionLevels.clear();
    fixedPointLevel = -1;
    levelCount = 0;
    nogoodTuples.clear();
  }

  public int getLevelCount() {
    return levelCount;
  }

  public void increaseLevelCount() {
    levelCount++;
  }

  protected int getFixedPointLevel() {
    return fixedPointLevel;
  }

  protected void setFixedPointLevel(int fixedPointLevel) {
    this.fixedPointLevel = fixedPointLevel;
  }

  protected Map<Integer, List<BitSet>> getNogoodTuples() {
    return nogoodTuples;
  }

  private List<BitArray> getMutexPropositionLevels() {
    return mutexPropositionLevels;
  }

  private List<BitArray> getMutexActionLevels() {
    return mutexActionLevels;
  }

  public void addLevel(BitSet newActions, BitSet newPropositions, BitArray newMutexActions, BitArray newMutexPropositions) {
    this.getActionLevels().add(newActions);
    this.getPropositionLevels().add(newPropositions);
    this.getMutexActionLevels().add(newMutexActions);
    this.getMutexPropositionLevels().add(newMutexPropositions);
    levelCount++;
  }

  public BitSet getPropositions(int i) {
    if (fixedPointLevel >= 0) {
      i = Math.min(i, fixedPointLevel);
    }
    return propositionLevels.get(i);
  }

  public BitArray getMutexPropositions(int i) {
    if (fixedPointLevel >= 0) {
      i = Math.min(i, fixedPointLevel);
    }
    return mutexPropositionLevels.get(i);
  }

  public BitSet getActions(int i) {
    if (fixedPointLevel >= 0) {
      i = Math.min(i, fixedPointLevel);
    }
    return actionLevels.get(i);
  }

  public BitArray getMutexActions(int i) {
    if (fixedPointLevel >= 0) {
      i = Math.min(i, fixedPointLevel);
    }
    return mutexActionLevels.get(i);
  }

}
