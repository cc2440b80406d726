/*
 * Names the three computation modes, as an enum with no behaviour of its own.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

public enum ComputationMode {
  INTERLEAVING,
  INTERLEAVING_MAX,
  MAXIMAL;
}
