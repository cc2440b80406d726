package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class CycleComputer {
    /**
     * State graph scanned for crosspoints; it is only set in the constructor.
     */
    StateSpace stateSpace;
    /**
     * Each feedEncoderWithLookupCp run truncates this file, then one serialized String of start
     * numbers is appended per complete cycle; askFileName can replace the path.
     */
    String cycleFileName = ".\\completeCycles.ser"; //for storing the complete cycles
    /**
     * Deleted before each source crosspoint is encoded; it only receives SavedCrosspoint records
     * once the in-memory incompleteCycles block holds incICArraySize entries.
     */
    String incCycleFileName = ".\\incompleteCycles.ser"; //for storing the incomplete cycles
    /**
     * One row per path returned by getPossiblePaths, filled by tree_computeAllCyclesForState; each
     * row holds that path's Integer state numbers as ints.
     */
    int[][] treeCycles; 
    /**
     * Integer start numbers of the crosspoints still alive; the cleanup methods remove entries,
     * and a branch whose end number is no longer listed is reset to default values.
     */
    private Vector crosspointNumbers;
    /**
     * Other methods read a crosspoint at index start number minus one, and a slot holds null when
     * its state is not a crosspoint or has been pruned.
     */
    CrosspointSpace crosspointSpace;
    private Vector lookupCrosspoints; //the crosspoints to be searched
    int stateNo; //number of the state for which the cycles are computed
    /**
     * Encoding of the current source in depth-first order, with the source (or the resumed prefix)
     * first; successor counts and incomplete-cycle lists are stored on the CrossPoint objects
     * themselves.
     */
    private Vector codedCycles;
    /**
     * Start number of the current source crosspoint; reaching it again during encoding closes a
     * cycle.
     */
    private int sourceCPNo;
    /**
     * Open path of the walk: the source, followed by the coded crosspoints whose final successor
     * count is still -1. Its last element is the crosspoint that gains a successor or an
     * incomplete cycle.
     */
    private Vector tempCodedCycles;
    /**
     * Current block of the queue of incomplete cycles; queue index i lies in block
     * i/incICArraySize at offset i%incICArraySize.
     */
    private SavedCrosspoint[] incompleteCycles;
    
    /**
     * Crosspoints are not built here; calculateAllCrosspoints must run before any method that
     * reads crosspointSpace.
     */
    public CycleComputer(StateSpace stateSpace){
        this.stateSpace=stateSpace;
    }
    
    /**
     * Copies the paths that State.calculateCyclesT computes for the given state into treeCycles.
     * In a bounded state space the stored entry is a CompositeState, and the State it wraps is
     * used instead. Otherwise both branches perform the same copy.
     */
    public void tree_computeAllCyclesForState(int stateNo){
        if (!stateSpace.isBounded()){
        State initial = stateSpace.getState(stateNo);
        initial.calculateCyclesT();
        
        Vector[] stateTree = initial.getPossiblePaths();
        treeCycles = new int[stateTree.length][];
        
        // copy every possible path into treeCycles
        for (int j = 0; j < stateTree.length; j++) {
            Vector node = stateTree[j];
            treeCycles[j] = new int[node.size()];
            
            for (int k = 0; k < node.size(); k++) {
              // Every element of a path must be an Integer state number; any other type fails the
              // cast with ClassCastException.
              treeCycles[j][k] = ((Integer) node.get(k)).intValue();
            }
        }
        }else if( stateSpace.isBounded()){
            // If the entry of a bounded space is not a CompositeState, the cast throws
            // ClassCastException.
            CompositeState compoState = (CompositeState) stateSpace.getState(stateNo);
            State initial = compoState.getState();
            initial.calculateCyclesT();
            
            Vector[] stateTree = initial.getPossiblePaths();
            treeCycles = new int[stateTree.length][];
            
            // copy every possible path into treeCycles
            for (int j = 0; j < stateTree.length; j++) {
                Vector node = stateTree[j];
                treeCycles[j] = new int[node.size()];
                
                for (int k = 0; k < node.size(); k++) {
                  treeCycles[j][k] = ((Integer) node.get(k)).intValue();
                }
            }
        }
        
    }
    
    /**
     * Returns null until tree_computeAllCyclesForState has run.
     */
    public int [][] getTreeCycles(){
        return treeCycles;
    }
    
    /**
     * Returns null until calculateAllCrosspoints has run.
     */
    public CrosspointSpace getCrosspointSpace(){
        return crosspointSpace;
    }
    
    /**
     * Works in two passes. First, every state with more than one outgoing state becomes a
     * CrossPoint with that many branch slots. Second, each outgoing state of each crosspoint is
     * followed through single-successor states until a state with several successors is met, and
     * the visited state numbers are registered as branch l ending at that crosspoint.
     */
    public void calculateAllCrosspoints(){
        crosspointSpace = new CrosspointSpace();
        int branches=0;
        crosspointNumbers=new Vector();
        for (int j=0; j<stateSpace.getStates().size(); j++){
                State possibleCrosspoint=stateSpace.getStates().get(j);
                // A state with successors 5 and 9, for example, becomes CrossPoint(startNo, 2).
                if (possibleCrosspoint.getOutgoingStates().size()>1){
                    CrossPoint cp = new CrossPoint(possibleCrosspoint.getStateNo(),
                                                    possibleCrosspoint.getOutgoingStates().size());
                    // Pads the Vector with nulls up to the start number before addCrosspoint,
                    // because the rest of the class reads crosspoints back at index start number
                    // minus one.
                    if (crosspointSpace.getCrosspoints().size()<cp.getStartStateNo())
                         crosspointSpace.getCrosspoints().setSize(cp.getStartStateNo());
                    cp.setCrosspointSpace(crosspointSpace);
                    crosspointSpace.addCrosspoint(cp);
                    // Stored boxed, so later removeElement calls that pass an int start number are
                    // autoboxed and match by Integer equality.
                    crosspointNumbers.add(new Integer(cp.getStartStateNo()));
                    }
        }
        System.out.println("The number of crosspoints: "+crosspointNumbers.size());
        
        //we search all branches of every crosspoint
        for (int k=0; k<crosspointSpace.getCrosspoints().size(); k++){
            CrossPoint cp = (CrossPoint)crosspointSpace.getCrosspoints().get(k);
            if (cp!=null){
                Vector outgStates = stateSpace.getState(cp.getStartStateNo()).getOutgoingStates(); 
                Vector [] branch = new Vector[outgStates.size()];
                // Counts every outgoing state, including those whose walk ends without registering
                // a branch.
                branches+=branch.length;
                int skip=0;
                
                //we build all branches of every crosspoint 
                for (int l=0; l<outgStates.size(); l++){
                    State cStart=(State)outgStates.get(l);
                    branch[l]=new Vector();
                    // A successor with no outgoing states is a dead end, so its branch stays empty
                    // and is never passed to setBranch.
                    if (cStart.getOutgoingStates().size()!=0){
                        branch[l].add(new Integer (cStart.getStateNo()));
                        // Each step either extends the branch through a single successor, stops at
                        // a state already in the branch (a closed chain that reaches no
                        // crosspoint, so no branch is registered), or ends at a state with several
                        // successors.
                        do{
                            if (cStart.getOutgoingStates().size()==1){
                                    int stateNo=cStart.getOutgoingStates().get(0).getStateNo();
                                    // Without this check a closed loop of single-successor states
                                    // would be walked forever.
                                    if (branch[l].contains(new Integer(stateNo)))
                                        break;
                                    branch[l].add(new Integer(stateNo));
                                    cStart=cStart.getOutgoingStates().get(0);
                            }else{
                                // The branch already ends with this crosspoint's own number. For
                                // crosspoint 4 with the walk 6, 7, 9, where 9 has two successors,
                                // the branch is [6, 7, 9] and it ends at 9.
                                int endBranchNo=cStart.getStateNo();
                                // The slot is non-null because the first pass registered every
                                // state with more than one successor.
                                CrossPoint finalCp=(CrossPoint)crosspointSpace.getCrosspoints().get(endBranchNo-1);
                                cp.setBranch(l-skip,branch[l],finalCp);
                                skip=0;
                                break;
                                }
                        }while(cStart.getOutgoingStates().size()!=0);
                     }
                }
            }
       }
     System.out.println("The number of branches : "+branches);    
    }
    
    /**
     * Prunes in a fixed-point style, removing one crosspoint per scan and restarting the scan. It
     * first drops crosspoints with no remaining incoming crosspoints, then those with no remaining
     * outgoing ones, then resets branches that end at removed crosspoints and prints the
     * survivors.
     */
    public void cleanupUnnecessaryCrosspoints2(){
        Vector cpSpace = crosspointSpace.getCrosspoints();
        Vector removedCrossp = new Vector();
        boolean removed=true;
        
        while (removed==true){
           removed=false;
            for (int k=0; k<cpSpace.size(); k++){
                CrossPoint cp= (CrossPoint) cpSpace.get(k);
                if (cp!=null){
            		Vector incomingCP=cp.getIncomingCrosspoints();
            		// removeAll changes the crosspoint's own incoming list, so removed
            		// predecessors stay removed from it.
            		incomingCP.removeAll(removedCrossp);
                    if (incomingCP.size()==0){
                                // Nulling the slot instead of removing it keeps every other
                                // crosspoint at index start number minus one.
                                cpSpace.setElementAt(null, cp.getStartStateNo()-1);
                                crosspointNumbers.removeElement(cp.startStateNo);
                                removedCrossp.add(cp);
                              removed=true;
                              // The break restarts the scan at index 0 after each removal, so the
                              // loop makes one pass per removed crosspoint and ends after a full
                              // pass removes nothing.
                              break;
                           }
                    }   
            }
       }
        // This phase shares removedCrossp with the first, so crosspoints removed there also count
        // as missing successors here.
        removed =true;
        while (removed==true){
           removed=false;
              for (int k=0; k<cpSpace.size(); k++){
                  CrossPoint cp=(CrossPoint) cpSpace.get(k);
                  if (cp!=null){
            		  Vector outgoingCP=cp.getOutgoingCrosspoints();
            		  outgoingCP.removeAll(removedCrossp);
                      if (outgoingCP.size()==0){
                                   cpSpace.setElementAt(null, cp.getStartStateNo()-1);
                                    crosspointNumbers.removeElement(cp.startStateNo);
                                    removedCrossp.add(cp);
                                     removed=true;
                                    break;
                               }
                    }               
        }
    }
        for (int p=0; p<crosspointSpace.getCrosspoints().size(); p++){
            CrossPoint cp = (CrossPoint) crosspointSpace.getCrosspoints().get(p);
              if (cp!=null){
            	  Branch[] branch = cp.getBranches();
            	  for (int k=0; k<branch.length; k++){
                      Branch b= branch[k];
                      if ((b!=null)){
                        // The Integer lookup matches the boxed start numbers kept in
                        // crosspointNumbers.
                        if (crosspointNumbers.contains(new Integer(b.getEndNo()))==false)
                            b.setToDefaultValues();
                      }
            	  } 
              }
                
            }
     System.out.println("Cleanup2: done");
    System.out.println("Crosspoints prone to be in a cycle 2 : ");   
    for (int i=0; i<cpSpace.size(); i++){
        if ((CrossPoint)cpSpace.get(i)!=null)
            System.out.print( " "+((CrossPoint)cpSpace.get(i)).getStartStateNo());    
    }
}
    
    /**
     * Removes crosspoints that cannot lie on a cycle in two sweeps. Top-down, crosspoints with no
     * incoming crosspoints are dropped until a pass removes none; branches ending at them are
     * reset and they are stripped from outgoing lists. Bottom-up, the same is then done for
     * crosspoints with no outgoing crosspoints.
     */
    public void cleanupUnnecessaryCrosspoints(){
        //we remove the crosspoints that cannot be part of any cycle (no incoming or no outgoing crosspoints)
        Vector allRemovedCP = new Vector();
        Vector cpSpace=crosspointSpace.getCrosspoints();
        System.out.println("\n Starting cleanup...");
        
        // Collects every crosspoint removed in both sweeps, so each later removeAll filters
        // against all of them.
        Vector removedCP = new Vector();
        for (int k=0; k<cpSpace.size(); k++){
            CrossPoint cp= (CrossPoint) cpSpace.get(k);
            if (cp!=null){
                Vector incomingCP=cp.getIncomingCrosspoints();
                if (incomingCP.size()==0){
                            cpSpace.setElementAt(null, cp.getStartStateNo()-1);
                            crosspointNumbers.removeElement(cp.startStateNo);
                          allRemovedCP.add(cp);
                          removedCP.add(cp);
                       }
                }   
        }
        System.out.println("Eliminated because of no incoming arcs: ");
        int k=0;
        // Prints the start numbers of the first-pass removals, followed by their count.
        while ((removedCP.size()>k)&&(removedCP.get(k)!=null)){
            System.out.print(((CrossPoint)(removedCP.get(k))).getStartStateNo()+" ");
            k++;
        }
        System.out.println(removedCP.size());
        System.out.println("______________________________________________________");
        // For a chain A→B→C where A has no incoming crosspoint, the first pass removes A, this
        // loop then removes B (its only predecessor A is in removedCP) and next C, and a pass with
        // no removal ends it. A removal does not break the scan, so one pass can remove several
        // crosspoints.
        boolean newElFound=true;
        
        //we repeat this until no crosspoint with no incoming crosspoints is left
        while (newElFound==true){
            newElFound=false;
            cpSpace=crosspointSpace.getCrosspoints();
            for (k=0; k<cpSpace.size(); k++){
                CrossPoint cp= (CrossPoint) cpSpace.get(k);
                if (cp!=null){
                    Vector incomingCP=cp.getIncomingCrosspoints();
                     incomingCP.removeAll(removedCP);
                    if (incomingCP.size()==0){
                        crosspointSpace.getCrosspoints().setElementAt(null, cp.getStartStateNo()-1);
                        crosspointNumbers.removeElement(cp.getStartStateNo());
                            removedCP.add(cp);
                            newElFound=true;
                        }
                    }   
            }
        }
        
        //we remove the branch(es) in all crosspoints which contain a crosspoint that was removed
        for (int p=0; p<crosspointSpace.getCrosspoints().size(); p++){
            CrossPoint cp = (CrossPoint) crosspointSpace.getCrosspoints().get(p);
              if (cp!=null){
                  Branch[] branch = cp.getBranches();
                  for (int i=0; i<branch.length; i++){
                      Branch b= branch[i];
                      if ((b!=null)){
                        if (crosspointNumbers.contains(new Integer(b.getEndNo()))==false)
                            b.setToDefaultValues();
                      }
                  } 
                    // Outgoing lists are pruned here so the bottom-up sweep only sees live
                    // successors.
                    cp.getOutgoingCrosspoints().removeAll(removedCP);
              }
                
            }
       System.out.println("---------------------"+removedCP.size());
       System.out.println("Cleanup: Bottom ->up");//continue with removing all cps with no outgoing cps
       // Starts with the crosspoints whose outgoing list became empty after the top-down pruning.
       for (int p=0; p<cpSpace.size(); p++){
                CrossPoint cp= (CrossPoint) cpSpace.get(p);
                if (cp!=null){
                    Vector outgoingCP=cp.getOutgoingCrosspoints();
                    if (outgoingCP.size()==0){
                                cpSpace.setElementAt(null, cp.getStartStateNo()-1);
                                crosspointNumbers.removeElement(cp.startStateNo);
                              allRemovedCP.add(cp);
                              removedCP.add(cp);
                           }
                }   
        }
       newElFound=true;
       while (newElFound==true){
           newElFound=false;
           cpSpace=crosspointSpace.getCrosspoints();
           for (k=0; k<cpSpace.size(); k++){ 
               CrossPoint cp=(CrossPoint) cpSpace.get(k);
              if (cp!=null){
                  // removeAll changes the list that getOutgoingCrosspoints returns, so the pruning
                  // persists on the crosspoint.
                  Vector notRemoved = cp.getOutgoingCrosspoints();
                  notRemoved.removeAll(removedCP);
                    if ((notRemoved.size()==0)){
                                   crosspointSpace.getCrosspoints().setElementAt(null, cp.getStartStateNo()-1);
                                    crosspointNumbers.removeElement(cp.getStartStateNo());
                                    removedCP.add(cp);
                                    
                                    newElFound=true;
                               }
                }
             }
       }
       for (int p=0; p<crosspointSpace.getCrosspoints().size(); p++){
            CrossPoint cp = (CrossPoint) crosspointSpace.getCrosspoints().get(p);
              if (cp!=null){
                  Branch[] branch = cp.getBranches();
                  for (int i=0; i<branch.length; i++){
                                Branch b= branch[i];
                                 if (b!=null){
                                    if ((crosspointNumbers.contains(new Integer(b.getEndNo()))==false)){
                                        b.setToDefaultValues();
                                    }
                                }
                            }
                            // Incoming lists are pruned the same way, so they only name surviving
                            // crosspoints.
                            cp.getIncomingCrosspoints().removeAll(removedCP);
                      
              }
    } 
       System.out.println("Cleanup: done");
       System.out.println("Crosspoints prone to be in a cycle: ");   
       for (int i=0; i<cpSpace.size(); i++){
           if ((CrossPoint)cpSpace.get(i)!=null)
                System.out.print( " "+((CrossPoint)cpSpace.get(i)).getStartStateNo());    
       }
     }  
  
    /**
     * Relies on calculateAllCrosspoints having built crosspointSpace; it first selects the
     * crosspoints to use as sources, then encodes and decodes cycles from each of them.
     */
    public void codec_computeAllCyclesForState(int stateNo){
        findBranchesContainingState(stateNo);
        feedEncoderWithLookupCp();
    }
    
   /**
    * Selects a crosspoint when one of its non-null branches contains the state number or ends at
    * it, or when the crosspoint starts at the state. The start test is or-ed outside the null
    * check, so it is applied at the first branch slot even when that slot is null, provided the
    * crosspoint has at least one slot.
    */
   private void findBranchesContainingState(int stateNo){
       this.stateNo=stateNo;
       this.lookupCrosspoints=new Vector();
       Vector cpsc = crosspointSpace.getCrosspoints();
       
       for (int i=0; i<cpsc.size(); i++){
           CrossPoint cp = (CrossPoint) cpsc.get(i);
           if (cp!=null){
                    Branch [] branch = cp.getBranches();
                    for (int j=0; j<branch.length; j++){
                        Branch b=branch[j];
                        if ((b!=null)&&(b.getBranch().size()>=0)&&(b.getBranch().contains(new Integer(stateNo))||(b.getEndNo()==stateNo))||(cp.getStartStateNo()==stateNo)){
                                         lookupCrosspoints.add(cp);
                                         // The break adds each crosspoint at most once; the list
                                         // follows increasing start number.
                                         break;
                        }
                    }
           }
       }
       System.out.println("Crosspoints to be searched : "+lookupCrosspoints.size());
       for (int i=0; i<lookupCrosspoints.size(); i++)
              System.out.print(" "+((CrossPoint)lookupCrosspoints.get(i)).getStartStateNo()); 
       
    }
    /**
     * Size of one in-memory block of queued incomplete cycles; later records go to
     * incCycleFileName.
     */
    private int incICArraySize=5000;
    Vector searchedCrosspoints = new Vector(); //crosspoints already used as source; they are skipped when encountered again as children of other crosspoints
    boolean compMode = false;  //when true, crosspoints in searchedCrosspoints are skipped
    /**
     * Takes each lookup crosspoint in turn as source. For each, it resets the queue, encodes from
     * the source, decodes, and splits the result, then drains the queue, where each fed-back path
     * may queue further paths. Afterwards the source is marked as searched and crosspoint
     * parameters are reset, so later sources skip cycles through it.
     */
    private void feedEncoderWithLookupCp(){
        compMode=true;
        currentBlockNo=0;
        Vector cpsc = crosspointSpace.getCrosspoints();
         String cycFileName = cycleFileName;
        // The file is truncated to zero length rather than deleted; an IOException here is
        // ignored.
        if (new File(cycFileName).exists()){ //if the file already exists, we must reset it in order to have if filled with the new computations
            try{
                        File file = new File(cycFileName);
                        RandomAccessFile rnd = new RandomAccessFile(cycFileName,"rw");
                        if (file.length()>0)
                            rnd.setLength(0);
                        rnd.close();
                    }catch(IOException ex){};
        }
        // An empty lookup list returns before any file or counter state is touched, apart from the
        // truncation above.
        if (lookupCrosspoints.size()==0){
            System.out.println("The state was not found to be part of any branch in a crosspoint. It is therefore not contained in a cycle.");
            return;
        }else {
            for (int i=0; i<lookupCrosspoints.size(); i++){
                // A new array per source drops the queue of the previous source; the counters
                // below are static and shared by all instances.
                incompleteCycles = new SavedCrosspoint[incICArraySize];
                File incFile = new File(incCycleFileName);
                if (incFile.exists())
                    incFile.delete();
                counterICArray=0;
                counterICFile=0;
                noElementsToAppendInDecoder=0;
                // Start number of the current source; the crosspoint is then fetched at index
                // mainCPNo-1.
                int mainCPNo=((CrossPoint)lookupCrosspoints.get(i)).getStartStateNo();
                System.out.println("Source crosspoint "+mainCPNo);
                sourceCPNo=mainCPNo;
                CrossPoint cp = (CrossPoint) cpsc.get(mainCPNo-1);
                java.util.Date date1 = new java.util.Date();
                System.out.println(date1);
                 codedCycles = new Vector();
                 tempCodedCycles = new Vector();
                // First encoding round: codedCycles and tempCodedCycles are empty, so the source
                // itself is recorded as the first coded element.
                encodeCyclesForOneChildDFS(cp.getStartStateNo());
                java.util.Date date2 = new java.util.Date();
                 System.out.println(date2);
                // The prefix length is 0 in this round, so only index 0, the source, is appended
                // to the decoded paths afterwards.
                decodeCycles(noElementsToAppendInDecoder);
                splitResultedCycles();
                System.out.println("First run - done. Start feeding the encoder with incomplete cycles...");
                               // The queue is drained by index. Feeding a path back can append
                               // more records while the loop runs, and retrieval returns null past
                               // the last stored record, which ends the loop.
                               SavedCrosspoint line = retrieveNextIncompleteCycleToProcess(0);
                int j=0;
                while (line!=null){
                    feedEncoderWithPartiallyCoveredCycle(line);
                    
                    j=j+1;
                    line = retrieveNextIncompleteCycleToProcess(j);
                }
                // stop when the first searched crosspoint is the state itself
                if ((i==0)&&(((CrossPoint)lookupCrosspoints.get(0)).getStartStateNo()==stateNo))
                    break;
                // Later sources skip this crosspoint as a child, so a cycle through it is not
                // reported again from another source.
                searchedCrosspoints.add(cp);
                // in order to reuse the parameters of the crosspoints in a next encoding round we must reset their finalNoSuccesors
                resetCrosspointAuxiliaryParameters();
            }
        }
        System.out.println("Computation of all cycles: done.");
        java.util.Date date3 = new java.util.Date();
        System.out.println(date3);
        // Cleared so a later call starts without skips; compMode stays true.
        searchedCrosspoints = new Vector();
    }

    /**
     * Block of the queue held in the incompleteCycles array; it is reset to 0 when
     * feedEncoderWithLookupCp starts.
     */
    int currentBlockNo=0;
    /**
     * Splits a queue index into block and offset; with 5000 per block, index 12345 gives block 2
     * and offset 2345. The current block is read from the array, the next block is loaded from the
     * file, and an earlier block yields null.
     */
    private SavedCrosspoint retrieveNextIncompleteCycleToProcess(int index){
        int blockNo = index/incICArraySize;
        int arrayIndex = index-blockNo*incICArraySize;
        SavedCrosspoint result=null;
        if ((currentBlockNo==blockNo)&&(arrayIndex<incICArraySize))
            result= incompleteCycles[arrayIndex];
        else if (currentBlockNo<blockNo){
             // The reader takes a 1-based block number whose records start at file record
             // (n-1)*incICArraySize. Block 1 therefore starts at file record 0, matching the fact
             // that block 0 exists only in the array.
             readIncompleteCyclesBlockFromFile(blockNo);
             // Advances by one only, so indexes must be requested in order, as the drain loop
             // does.
             currentBlockNo++;
             result= incompleteCycles[arrayIndex];
             System.out.println("-------------------"+arrayIndex+" "+blockNo);
             System.out.println("Transfered and read from file "+(result==null));
             Date date = new java.util.Date();
             System.out.println(date);
                }
        return result;
    }
    
    /**
     * Called on every non-null crosspoint so values left by one encoding round are cleared before
     * the next round uses them.
     */
    public void resetCrosspointAuxiliaryParameters(){
        Vector cpc = crosspointSpace.getCrosspoints();
        for (int i=0; i<cpc.size(); i++){
            CrossPoint cp = (CrossPoint) cpc.get(i);
            if (cp!=null)
                cp.resetAuxliaryParameters();
        }
    }
    
    /**
     * Scans allCycles up to the first null slot, since decoding fills slots consecutively from 0
     * and may leave unused slots at the end. Each path is classified by its last crosspoint and
     * may be both queued and written as complete.
     */
    private void splitResultedCycles(){
        for (int i=0; i<allCycles.length; i++){
            Vector cycle = allCycles[i];
            System.out.println("Decoded "+i);
            if (cycle==null)
                break;
            for (int j=0; j<cycle.size(); j++){
                System.out.print(" "+((CrossPoint)cycle.get(j)).getStartStateNo());
            }
            CrossPoint lastElement = (CrossPoint) cycle.lastElement();
            // a cycle ending in a crosspoint with incomplete cycles is stored for further processing, unless it ends at its first element and has more than 2 elements
            if ((lastElement.getIncompleteCycles().size()!=0)&&((lastElement.getStartStateNo()!=((CrossPoint)cycle.get(0)).getStartStateNo())||(cycle.size()==2)))
                writeIncompleteCycleToFile(cycle); 
            if (lastElement.getStartStateNo()==sourceCPNo){
                writeCompleteCycleToFile(cycle); 
            }
        }
    }
  
    
    /**
     * Number of leading codedCycles entries that form the resumed prefix; decodeCycles appends
     * them to every path after decoding the rest.
     */
    int noElementsToAppendInDecoder=0;

    public void setNoElementsToAppendInDecoder(int noElementsToAppendInDecoder) {
        this.noElementsToAppendInDecoder = noElementsToAppendInDecoder;
    }

    public int getNoElementsToAppendInDecoder() {
        return noElementsToAppendInDecoder;
    }
    
    Vector initialCodedCycle = new Vector(); //the partially coded path being resumed, without its leading source crosspoint
    /**
     * Rebuilds a queued path from its stored start numbers, then, for each stored completion
     * crosspoint, restarts the depth-first encoding from it with codedCycles preset to the path.
     * It decodes only if that encoding appended entries.
     */
    private void feedEncoderWithPartiallyCoveredCycle(SavedCrosspoint line){
        initialCodedCycle.setSize(0);
        Vector pathVector = line.getPartiallyCodedVector(); //what we have to code
        Vector ppartiallyCoveredPath = new Vector();
        
        //we search and retrieve the actual crosspoints to be coded
        for (int i=0; i<pathVector.size(); i++)
            ppartiallyCoveredPath.add(crosspointSpace.getCrosspoints().get(((Integer)pathVector.get(i)).intValue()-1));
        // The whole stored path is the prefix, so each newly decoded path receives all of it.
        this.setNoElementsToAppendInDecoder(ppartiallyCoveredPath.size());
        CrossPoint startingCrosspoint =(CrossPoint)ppartiallyCoveredPath.lastElement();
        // Skips a path that ends at a crosspoint already used as a source.
        if ((compMode==true)&&(searchedCrosspoints.contains(startingCrosspoint)))
            return; //it was already encoded
        
        //we retrieve the cps that should be searched
        Vector pcompletionChildren = new Vector(line.getIncompleteCycles());
        Vector pcompletionCPs=new Vector();
        
        
        for (int i=0; i<pcompletionChildren.size(); i++)
            pcompletionCPs.add(crosspointSpace.getCrosspoints().get(((Integer)pcompletionChildren.get(i)).intValue()-1));
        System.out.println("Feeding back "+pcompletionCPs.size()+" "+ppartiallyCoveredPath.size());
        
        for (int i=0; i<pcompletionCPs.size(); i++){
            // Each completion child starts a fresh encoding of the same prefix, so values from the
            // previous child are cleared first.
            resetCrosspointAuxiliaryParameters();
                // A new Vector per child, but the CrossPoint objects are the same ones held by
                // crosspointSpace, so setFinalNoSuccesors below changes them everywhere.
                codedCycles=new Vector(ppartiallyCoveredPath);
                initialCodedCycle.addAll(codedCycles);
                System.out.println("size "+initialCodedCycle.size());
                CrossPoint sourceCrosspoint = (CrossPoint) initialCodedCycle.elementAt(0);
                // Drops every leading entry that matches the source's start number; [S, A, B]
                // becomes [A, B], and [S, S, A] becomes [A].
                while ((initialCodedCycle.size()>0)&&(((CrossPoint)initialCodedCycle.elementAt(0)).getStartStateNo()==sourceCrosspoint.getStartStateNo())){
                    initialCodedCycle.removeElementAt(0);
                }
                // we reset any possible number of successors for each crosspoint from the coded path since there might have been some old values when the previous cycles were computed
                for (int r=0; r<codedCycles.size(); r++){
                    ((CrossPoint)codedCycles.get(r)).setFinalNoSuccesors(1);
                }
                // we reset any possible old incompleteCycles from the last crosspoint in the vector since, when decoded, there will computed a new set of incomplete cycles
                ((CrossPoint)codedCycles.lastElement()).getIncompleteCycles().setSize(0);
                // Empty, so the first element coded in this round increments no predecessor's
                // count.
                tempCodedCycles= new Vector();
                CrossPoint pcompletionCP= (CrossPoint)pcompletionCPs.get(i);
                if ((compMode==false)||(searchedCrosspoints.contains(pcompletionCP)==false)){ // in this condition we skip the computation of the cycles that go through an incomplete cycle that was already computed
                    int noCycles=codedCycles.size();
                    // With a prefix [S, A, B], initialCodedCycle is [A, B], so the guard at the
                    // top of the encoder (3 > 2+1) is false and the completion child is encoded
                    // even if it appears in the prefix.
                    encodeCyclesForOneChildDFS(pcompletionCP.getStartStateNo());
                    initialCodedCycle.setSize(0);
                    // if new uncompleted cycles were added to the codedCycles, then only will start the decoding
                    if (noCycles<codedCycles.size()){
                        this.decodeCycles(noElementsToAppendInDecoder);
                        this.splitResultedCycles();
                    }
                }
        }
    } 
    
    int mainChildIndex = 0;
    /**
     * Decoded paths, one Vector of CrossPoints per slot, filled from index 0; slots past the last
     * path are null.
     */
    Vector [] allCycles;
    
    /**
     * Walks outgoing crosspoints depth-first. Reaching the source again closes a cycle and appends
     * it. Reaching a crosspoint that is already coded but off the open path records it as an
     * incomplete cycle of the last open crosspoint. Reaching a crosspoint on the open path
     * returns. After its last child is visited, a crosspoint's final successor count is fixed;
     * recursion depth grows with path length.
     */
    private void encodeCyclesForOneChildDFS(int startNo){
       CrossPoint nextCP= (CrossPoint) crosspointSpace.getCrosspoints().get(startNo-1);
       
       // crosspoints of the resumed partial path are not encoded again
       if ((codedCycles.size()>initialCodedCycle.size()+1)&&(this.initialCodedCycle.contains(nextCP)))
           return;
       
       // Start number of the crosspoint being visited, compared with the source below.
       int start=nextCP.getStartStateNo();
       
       
        // The size test keeps the very first call, made with the source itself on an empty
        // codedCycles, from counting as a closed cycle.
        if ((codedCycles.size()>1)&&(start==this.sourceCPNo)){
            // The source can appear many times in codedCycles, once per closed cycle; decodeCycles
            // counts these occurrences.
            codedCycles.add(nextCP);
            if ((tempCodedCycles!=null)&&(tempCodedCycles.size()>0)){
                        // The last open crosspoint gains one successor for the closed cycle.
                        CrossPoint incomplete = (CrossPoint)tempCodedCycles.lastElement();
                        incomplete.incrementSuccesorNo();
                     }
            return;
        }
        // Coded crosspoints that are not on the open path, meaning those already finished.
        Vector toRemove = new Vector(codedCycles);
        toRemove.removeAll(tempCodedCycles);
        
        //case in what we ran into the beginning of an already computed path
        if (toRemove.contains(nextCP)){
             if ((tempCodedCycles!=null)&&(tempCodedCycles.size()>0)){
                        CrossPoint incomplete = (CrossPoint)tempCodedCycles.lastElement();
                        if ((incomplete.getIncompleteCycles().contains(nextCP)==false))
                            incomplete.addIncompleteCycle(nextCP);
                     }
             return;        
        }
        // A repeat on the open path is a loop that does not pass the source, so it is ignored.
        if (tempCodedCycles.contains(nextCP)){
            return;
        }else{
            if (codedCycles.contains(nextCP)==false){
                codedCycles.add(nextCP);
                if ((tempCodedCycles!=null)&&(tempCodedCycles.size()>0)){
                CrossPoint incomplete = (CrossPoint)tempCodedCycles.lastElement();
                incomplete.incrementSuccesorNo();
                }
            }
            Vector outgCPs = nextCP.getOutgoingCrosspoints();
            for (int k=0; k<outgCPs.size(); k++){
                // Recursive calls overwrite tempCodedCycles and change successor counts, so the
                // open path is rebuilt from codedCycles before each child.
                tempCodedCycles = new Vector();
                for (int t=0; t<codedCycles.size(); t++){
                    CrossPoint cp=(CrossPoint)codedCycles.get(t);
                    if ((cp.getFinalNoSuccesors()==-1)&&(cp.getStartStateNo()!=this.sourceCPNo))
                        tempCodedCycles.add(cp);
                }
                tempCodedCycles.insertElementAt(crosspointSpace.getCrosspoints().get(sourceCPNo-1),0);
                CrossPoint cp = (CrossPoint) outgCPs.get(k);
                // In compMode, a child already used as a source is not explored again from this
                // source.
                if ((compMode==false)||(searchedCrosspoints.contains(cp)==false)){
                    encodeCyclesForOneChildDFS(cp.getStartStateNo());
                    // The count is fixed only when the last child is actually visited; until then
                    // the crosspoint stays on the open path.
                    if (k==outgCPs.size()-1){
                        nextCP.setFinalNoSuccesors(nextCP.getNoSuccesorsInCodedVector());
                    }
                }
            }   
        }
    }
   
    //decodes the coded cycles into allCycles
    private void decodeCycles(int first){
        // Works backwards from the end of codedCycles. A source occurrence, or a crosspoint whose
        // final count is 0, starts a new path, and a crosspoint with count n is appended to the
        // paths of its n most recent successor groups. The entries up to first are then appended
        // to every path, and each path is reversed into forward order.
        Vector codedCycle=codedCycles;
        System.out.println("Decoding");
        this.printCodedCycles();
        // In fed-back rounds, this is the first element of the resumed prefix.
        int sourceStartNo=((CrossPoint) codedCycle.get(0)).getStartStateNo();
        int noCycles=0;
        
        //we calculate the number of elements in the vector that will hold the decoded cycles
        for (int k=1; k<codedCycle.size(); k++){
            CrossPoint cp = (CrossPoint) codedCycle.get(k);
            if (cp.getStartStateNo()==sourceStartNo)
                noCycles=noCycles+1;
            else if (cp.getIncompleteCycles().size()!=0)
                noCycles=noCycles+cp.getIncompleteCycles().size();
        }
        allCycles=new Vector[noCycles];
        int indexCycle = 0;
        //first element is the source
        for (int j=codedCycle.size()-1; (j)>=(first+1); j--){ // the elements up to first are decoded separately below
            CrossPoint currentCP = (CrossPoint) codedCycle.get(j);
            //if a path has only two elements, start and end, than we have to decode it otherwise it is already present in allCycles
            if ((currentCP.getStartStateNo()==sourceStartNo)||(currentCP.getFinalNoSuccesors()==0)){    //the condition with the start occurs when an uncompleted cycle contains a complete one
                // Grows by 500 slots and copies each path Vector; the CrossPoint references inside
                // the paths stay shared.
                if (indexCycle>=allCycles.length){
                    Vector []  moreLines = new Vector [allCycles.length+500];
                    for (int f=0; f<allCycles.length; f++)
                        moreLines[f]=new Vector(allCycles[f]);
                    allCycles = new Vector[moreLines.length];
                    for (int g=0; g<allCycles.length-500; g++)
                        allCycles[g] = new Vector(moreLines[g]);
                }
                allCycles[indexCycle]= new Vector();
                allCycles[indexCycle].add(currentCP);
                indexCycle+=1;
                if (currentCP.getStartStateNo()==sourceStartNo)
                    continue;
            } 
            // The backwards scan counts a new group each time a path's last crosspoint differs
            // from the one seen before, or is the source, and appends currentCP to paths not
            // already ending with it. It stops when group noSuccToAppend+1 begins.
            if ((currentCP.getStartStateNo()!=sourceStartNo)&&(currentCP.getFinalNoSuccesors()!=0)){
                if (indexCycle>=allCycles.length){
                    Vector []  moreLines = new Vector [allCycles.length+500];
                    for (int f=0; f<allCycles.length; f++)
                        moreLines[f]=new Vector(allCycles[f]);
                    allCycles = new Vector[moreLines.length];
                    for (int g=0; g<allCycles.length-500; g++)
                        allCycles[g] = new Vector(moreLines[g]);
                }
                int noSuccToAppend  = currentCP.getFinalNoSuccesors();
                int noSuccAppended = 0;
                int savedStart=currentCP.getStartStateNo();
                for (int t=indexCycle-1; ((noSuccAppended<noSuccToAppend+1)&&(t>=0)); t--){
                    int temp =((CrossPoint)allCycles[t].lastElement()).getStartStateNo();
                    if ((savedStart!=temp)||(temp==sourceStartNo)){
                        noSuccAppended+=1;
                        if (noSuccAppended==noSuccToAppend+1)
                                  break;
                         savedStart=temp;
                         if ((noSuccAppended==noSuccToAppend)&&(temp==sourceStartNo)){
                                if (savedStart!=currentCP.getStartStateNo())
                                      allCycles[t].add(currentCP);
                                break;
                         }
                    }
                    if (savedStart!=currentCP.getStartStateNo())
                        allCycles[t].add(currentCP);
                }
            }
            // A crosspoint with incomplete cycles also starts a path of its own, so the open path
            // ending there can be queued by splitResultedCycles.
            if (currentCP.getIncompleteCycles().size()!=0){
                Vector incompleteCycles = currentCP.getIncompleteCycles();
                if (indexCycle>=allCycles.length){
                    Vector []  moreLines = new Vector [allCycles.length+500+incompleteCycles.size()];
                    for (int f=0; f<allCycles.length; f++)
                        moreLines[f]=new Vector(allCycles[f]);
                    allCycles = new Vector[moreLines.length];
                    for (int g=0; g<allCycles.length-500-incompleteCycles.size(); g++)
                        allCycles[g] = new Vector(moreLines[g]);
                }
                allCycles[indexCycle]= new Vector();
                allCycles[indexCycle].add(currentCP);
                indexCycle+=1;
            }
        }
        //we decode the part contained between the start of the cycle and the first encoded crosspoint (the current for this cycle)
        for (int h=first; h>=0; h--){
            CrossPoint currentCP = (CrossPoint) codedCycle.get(h);
            
            // With no prefix beyond the source, a source that has incomplete cycles gets a path at
            // the next free slot.
            if ((first==0)&&(currentCP.getIncompleteCycles().size()!=0)){
                System.out.println("source was found to have incomplete cycles");
                      allCycles[indexCycle]= new Vector();
                      allCycles[indexCycle].add(currentCP);
            }
            
            // Each prefix element is appended to every non-null path; at h == 0 each path is
            // reversed, so a path built as [C, B] with prefix [S, A] becomes [S, A, B, C].
            for (int t=0; t<allCycles.length; t++){
                if ((allCycles[t]!=null)){
                    allCycles[t].add(currentCP);
                    if (h==0)
                        Collections.reverse(allCycles[t]);
                }
            }
        }
    }

    /**
     * Fills the affected variables of every branch of each live crosspoint. IOPossitions holds
     * 1-based marking positions whose index matches the order of nces.getIOPlaces().
     */
    public void calculateAffectedVariablesForAllValidCrosspoints(Vector IOPossitions,NCES nces){
        Vector cpsc = crosspointSpace.getCrosspoints();
        for (int i=0; i<cpsc.size(); i++){
            CrossPoint cp = (CrossPoint) cpsc.get(i);
            if (cp!=null)
                calculateAffectedVariablesForCrosspoint(cp,IOPossitions,nces);
        }
    }
    
    /**
     * Walks the crosspoint's state and then each branch state, comparing consecutive markings at
     * the IO positions. When, say, position 4 is 0 in one state and 1 in the next, the IO place at
     * the same list index is added to the branch.
     */
    private void calculateAffectedVariablesForCrosspoint(CrossPoint cp,Vector IOPossitions,NCES nces){
        Vector iPlaces = nces.getIOPlaces();
        Branch [] branches = cp.getBranches();
        for (int i=0; i<branches.length; i++){
            if (branches[i]!=null){
                Branch b = branches[i];
                Vector pathTemp = new Vector();
                pathTemp.addAll(b.getBranch());
                pathTemp.insertElementAt(cp.getStartStateNo(), 0);
                float[] tempMarking = new float[new float [stateSpace.getState(((Integer)pathTemp.get(0)).intValue()).getMarking(nces).getMarking().length]. length];
                for (int t=0; t<pathTemp.size(); t++){
                    float[] current= stateSpace.getState(((Integer)pathTemp.get(t)).intValue()).getStateMarking();
                    if (t==0){
                        tempMarking=current;
                    }else if (t>0){
                        for (int r=0; r<IOPossitions.size(); r++){
                          if (b.getAffectedVariables().contains(IOPossitions.get(r))==false)
                                if (tempMarking[((Integer) IOPossitions.get(r)).intValue()-1]!=current[((Integer) IOPossitions.get(r)).intValue()-1]){
                                    b.addAffectedVariable((Place)iPlaces.get(r));
                                }
                        }
                        // Each state is compared only with the one directly before it.
                        tempMarking=current;
                    }
                }
            }
        }
    }
    /**
     * Input is a cycle string as written to the cycle file, for example " 3 8 3". Splitting on
     * whitespace gives "", "3", "8", "3"; the empty first token is skipped, and the pairs (3, 8)
     * and (8, 3) are used to collect the affected variables of branches from the first crosspoint
     * that end at the second. The result lists the owners of those places, returning null for
     * empty input and "" when nothing is affected.
     */
    public String calculateAffectedVariablesForCrosspointCycle(String nodeContent){
        if ("".equals(nodeContent))
            return null;
        String resultString="";
        Vector cycle = new Vector();
        String[] cycleString = nodeContent.split("\\s+");
        for (int i=1; i<cycleString.length-1; i++){
            // Tokens are start numbers, so each lookup uses the number minus one.
            CrossPoint cp = (CrossPoint) crosspointSpace.getCrosspoints().get((new Integer(cycleString[i])).intValue()-1);
            CrossPoint cpNext = (CrossPoint) crosspointSpace.getCrosspoints().get((new Integer(cycleString[i+1])).intValue()-1);
            Branch[] branches = cp.getBranches();
            Vector affectedVariables = new Vector();
            for (int j=0; j<branches.length; j++){
                Branch b = branches[j];
                if ((b!=null)&&(b.getEndNo()==cpNext.getStartStateNo())){
                    if (affectedVariables.containsAll(b.getAffectedVariables())==false){
                        for (int k=0; k<b.getAffectedVariables().size(); k++){
                            if (affectedVariables.contains(b.getAffectedVariables().get(k))==false)
                                affectedVariables.add(b.getAffectedVariables().get(k));
                            
                        }
                    }
                }   
            }
            // The variables of all pairs are merged in first-seen order without duplicates.
            if (cycle.containsAll(affectedVariables)==false){
                for (int k=0; k<affectedVariables.size(); k++){
                    if (cycle.contains(affectedVariables.get(k))==false)
                        cycle.add(affectedVariables.get(k));
                }
            }
        }
        String prevOwner = "";
        String owner="";
        // Only adjacent repeats are merged: owners A, A, B, A give "\n A\n B\n A".
        for (int i=0; i<cycle.size(); i++){
            owner= ((Place)cycle.get(i)).getOwner().toString();   
            if (i==0)
                resultString=resultString+"\n "+owner;
            else if (prevOwner.equals(owner)==false)
                resultString+="\n "+owner;
            prevOwner=owner;
        }
        return resultString;
    }
    
    /**
     * Prints each coded entry's index, start number, final successor count and incomplete-cycle
     * start numbers.
     */
    public void printCodedCycles(){
        System.out.println("\n Coded cycle ____________________________________:");
        System.out.println("Index  - StartNo   -  No Succesors - Incomplete Cycles");
        for (int i=0; i<codedCycles.size(); i++){
            System.out.print("\n");
            CrossPoint cp = (CrossPoint) codedCycles.get(i);
            System.out.print(i+" - "+ cp.getStartStateNo()+" - " +cp.getFinalNoSuccesors()+ " - ");
            Vector incompleteCycles = cp.getIncompleteCycles();
            for (int j=0; j<incompleteCycles.size(); j++){
                System.out.print(((CrossPoint)incompleteCycles.get(j)).getStartStateNo()+" ");
            }
        }
        System.out.println("\n Coded cycle end ________________________________");
    }
    
    /**
     * Prints the outgoing crosspoints of at most the first 100 live crosspoints.
     */
    public void printOutgoing(){
        System.out.println("All outgoing: ");
        Vector cpc = crosspointSpace.getCrosspoints();
        int q = 0;
        for (int g=0; g<cpc.size(); g++){
            CrossPoint cp = (CrossPoint)cpc.get(g);
            if (cp!=null){
                System.out.println("Crosspoint: "+cp.getStartStateNo());
                q=q+1;
               Vector outgCP = cp.getOutgoingCrosspoints();
               for (int v=0; v<outgCP.size(); v++){
                            System.out.print(" "+((CrossPoint)outgCP.get(v)).getStartStateNo());
               }
                System.out.print("\n");
               if (q==100)
                   break;
            }
        }   
        System.out.println("________________________________________________");
    }
    /**
     * Builds one String listing each live crosspoint's incoming crosspoints and appends it as a
     * serialized object to a fixed file.
     */
    public void  printCrosspoints(){
        String crosspointList="";
        Vector cpc = crosspointSpace.getCrosspoints();
        System.out.println("All crosspoints: ");
        for (int i=0; i<cpc.size(); i++){
            CrossPoint cp = (CrossPoint)cpc.get(i);
            if (cp!=null){
                crosspointList= crosspointList+"\n";
                crosspointList=crosspointList+ "Crosspoint: "+cp.getStartStateNo();
                crosspointList+=" <---  ";
               Vector incomingCP = cp.getIncomingCrosspoints();
               for (int v=0; v<incomingCP.size(); v++){
                            crosspointList=crosspointList+ " "+((CrossPoint)incomingCP.get(v)).getStartStateNo();
               }
               }
        }
        
        // The file is opened in append mode without removing the stream header, so each call adds
        // a separate serialization stream.
        String crossName = "d:\\crosspointsIncoming.ser";
        try{
            //-- Open the file that will hold the crosspoint list
            FileOutputStream fos = new FileOutputStream( crossName, true);
            //-- Associate an ObjectOutputStream to the file output stream
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(crosspointList);
            out.flush();
            out.close();
        }catch(IOException ex){
            System.out.println(ex.getMessage());
        }
        System.out.println("________________________________________________crosspoints printed");
    }
    /**
     * Stores the cycle as its start numbers, each preceded by a space; [3, 8, 3] becomes " 3 8 3".
     */
    private void writeCompleteCycleToFile(Vector cycle){
        String cycleFileName = this.cycleFileName;
        ObjectOutputStream oosChildren = null;
        FileOutputStream outputStream;
        String cycleContent="";
        for (int u=0; u<cycle.size(); u++)
            cycleContent+=" "+((CrossPoint)cycle.get(u)).getStartStateNo();
        try{
            outputStream = new FileOutputStream(cycleFileName,true);
                oosChildren = new ObjectOutputStream (outputStream);
         //drop the stream header just written so that the appended object continues the existing stream
            try{
                File file = new File(cycleFileName);
                RandomAccessFile rnd = new RandomAccessFile(cycleFileName,"rw");
                // The ObjectOutputStream constructor has already written the 4-byte stream header.
                // Cutting 4 bytes keeps the file a single stream that one ObjectInputStream can
                // read, and since the stream appends, the next object lands at the new end. On an
                // empty file the length is exactly 4, so the first header stays.
                if (file.length()>4)
                        rnd.setLength(file.length()-4);
                
                rnd.close();
                }catch(IOException ex){};
                // Write failures are printed, not thrown.
                oosChildren.writeObject( cycleContent);
                     oosChildren.flush(); 
                     oosChildren.close();
     }
        catch (IOException e){
            System.out.println("Exception while creating the ObjectOutputStreams oosChildren and outputStream: "+e.getMessage());	
        }   	
    }
     	
    /**
     * Returns the String at 0-based position number. If the file holds fewer Strings, the last one
     * read is returned, and "" if none was read.
     */
    public String readCompleteCyclesFromFile(int number){
        String cycleContent="";
        String cycleFileName = this.cycleFileName;
        int index=0;
        FileInputStream inputStream = null;
    ObjectInputStream ois = null;
    try{
        inputStream = new FileInputStream(cycleFileName);
        ois = new ObjectInputStream (inputStream);
        int av = inputStream.available();
    }catch(IOException ex){
    	System.out.println("Problem when creating the stream for reading the cycles"+ex.getMessage());
    }
    
    while (true){
        try{
            do{
                cycleContent=(String)ois.readObject();
                if (index==number)
                    return cycleContent;
                index++;
            }while (inputStream.available()!=0);
        }catch (ClassNotFoundException cex)
            { System.out.println(cex.getMessage());
              continue;
            }
       catch (IOException ioex) {
            System.out.println(ioex.getMessage());
            continue;        
    }
        break;
        }
        
        try{ ois.close();}
                catch (IOException ioex) {System.out.println(ioex.getMessage());}
        return cycleContent;
    }
    /**
     * Counts the Strings stored in the cycle file; it returns 0 when the file cannot be opened.
     */
    public int readAllCompleteCyclesFromFile(){
        String cycleContent="";
        String cycleFileName = this.cycleFileName;
        int cycles=0;
        FileInputStream inputStream = null;
        ObjectInputStream ois = null;
        try{
            inputStream = new FileInputStream(cycleFileName);
            ois = new ObjectInputStream (inputStream);
            int av = inputStream.available();
            System.out.println("available"+av);
        }catch(IOException ex){
            System.out.println("Problem when creating the stream for reading the cycles"+ex.getMessage());
            return cycles;
        }
        
        while (true){
            try{
                do{
                    cycleContent=(String)ois.readObject();
                    if (cycleContent!=null)
                        cycles++;
                    else break;
                }while (inputStream.available()!=0);
            }catch (ClassNotFoundException cex)
                    { System.out.println(cex.getMessage());
                      continue;
                    }
               catch (IOException ioex) {
                    System.out.println(ioex.getMessage());
                    continue;        
            }
            break;
                }
        try{ ois.close();}
                        catch (IOException ioex) {System.out.println(ioex.getMessage());}
        return cycles;
    }
    /**
     * Static, so they are shared by all CycleComputer instances; counterICArray counts array
     * entries and counterICFile counts file records.
     */
    private static int counterICArray=0;
    private static int counterICFile=0;
    private static int wrICCounter=0;
    
    /**
     * Stores an incomplete cycle: while the incompleteCycles[] array has room (less than incICArraySize entries)
     * the cycle is kept there, once it is full the cycle is appended to incCycleFileName.
     */
    private void writeIncompleteCycleToFile(Vector cycle){
        SavedCrosspoint liveCrosspoint = new SavedCrosspoint(cycle);
        // Once the array fills, counterICArray stays at incICArraySize, so with 5000 per block the
        // 5001st cycle becomes file record 0, and all later cycles go to the file as well.
        if (counterICArray<incICArraySize){    
            incompleteCycles[counterICArray]=liveCrosspoint;
            counterICArray+=1;
        }else if (counterICArray==incICArraySize){//the array is full, so the cycle is appended to the file 
            FileOutputStream outputStream;
            ObjectOutputStream oosIncompleteCycles = null;    
            try{
                outputStream = new FileOutputStream(incCycleFileName,true);
                oosIncompleteCycles = new ObjectOutputStream(outputStream);
                 //--drop the stream header just written so that the appended object continues the existing stream
                try{
                    File file = new File(incCycleFileName);
                    RandomAccessFile rnd = new RandomAccessFile(incCycleFileName,"rw");
                    // Same header removal as for complete cycles, so the file reads back as a
                    // single stream.
                    if (file.length()>4)
                            rnd.setLength(file.length()-4);
                    
                    rnd.close();
                }catch(IOException ex){System.out.println("Exception while truncating incompleteCycles.ser"+ex.getMessage());};
                oosIncompleteCycles.writeObject(liveCrosspoint);
                counterICFile+=1;
                oosIncompleteCycles.flush();
                oosIncompleteCycles.close();        
            }catch (IOException e){
                System.out.println("Exception while creating the ObjectOutputStreams oosIncompleteCycles: "+e.getMessage());	
                }
        } 
    }
    /**
     * retrieves a block of incICArraySize (1 based) incomplete cycles into the global array incompleteCycles[]
     */ 
    public void readIncompleteCyclesBlockFromFile(int number){

         // With 5000 per block, block 2 covers file records 5000 to 9999, which are queue indexes
         // 10000 to 14999.
         int startPos= (number-1)*incICArraySize;
         int endPos=startPos+incICArraySize-1;
        SavedCrosspoint liveCp=null;
        String cycleFileName = this.incCycleFileName;
        int index=0;
        FileInputStream inputStream = null;
        ObjectInputStream ois = null;
        try{
            inputStream = new FileInputStream(cycleFileName);
            ois = new ObjectInputStream (inputStream);
            int av = inputStream.available();
        }catch(IOException ex){
                System.out.println("Problem when creating the stream for reading the incomplete cycles"+ex.getMessage());
        }
        int countLoadedCPs=0;
        int crNo=-1;
        while (true){
                try{
                  do{
                     liveCp=(SavedCrosspoint)ois.readObject();
                     crNo=crNo+1;
                    // crNo is counted after the read from -1, so the first record has crNo 0 and
                    // the window startPos to endPos is compared against these 0-based counts.
                    if (crNo>=startPos)
                        if (crNo<=endPos){
                        // The record is copied into the SavedCrosspoint already held in the slot
                        // rather than replacing it, so every slot in the loaded range must already
                        // hold an object, as it does after the array has filled.
                        SavedCrosspoint currentSavedCP=this.incompleteCycles[countLoadedCPs];
                        Vector incCycleChildrenCurCP=currentSavedCP.getPartiallyCodedVector();
                        Vector incCycleChildrenNewCP=liveCp.getPartiallyCodedVector();
                        // Current [3, 8] and new [3, 9, 12] give [3, 9, 12]; current [3, 8] and
                        // new [4] give [4] after setSize.
                        if (incCycleChildrenCurCP.size()<incCycleChildrenNewCP.size()){
                            for (int h=0; h<incCycleChildrenCurCP.size(); h++){
                                incCycleChildrenCurCP.setElementAt(incCycleChildrenNewCP.get(h), h);
                            }
                            for (int l=incCycleChildrenCurCP.size(); l<Math.max(incCycleChildrenCurCP.size(),incCycleChildrenNewCP.size()); l++)
                                incCycleChildrenCurCP.add(incCycleChildrenNewCP.get(l));
                            
                        }else if (incCycleChildrenCurCP.size()>=incCycleChildrenNewCP.size()){
                            for (int h=0; h<incCycleChildrenNewCP.size(); h++){
                                incCycleChildrenCurCP.setElementAt(incCycleChildrenNewCP.get(h), h);
                            }
                            incCycleChildrenCurCP.setSize(incCycleChildrenNewCP.size());
                        }
                    
                        // The stored completion children are copied in place with the same
                        // resizing rule.
                        Vector incCycleMultipleChildrenCurCP=currentSavedCP.getIncompleteCycles();
                        Vector incCycleMultipleChildrenNewCP=liveCp.getIncompleteCycles();
                        if (incCycleMultipleChildrenCurCP.size()<incCycleMultipleChildrenNewCP.size()){
                            for (int h=0; h<incCycleMultipleChildrenCurCP.size(); h++){
                                incCycleMultipleChildrenCurCP.setElementAt(incCycleMultipleChildrenNewCP.get(h), h);
                            }
                            for (int l=incCycleMultipleChildrenCurCP.size(); l<Math.max(incCycleMultipleChildrenCurCP.size(),incCycleMultipleChildrenNewCP.size()); l++)
                                incCycleMultipleChildrenCurCP.add(incCycleMultipleChildrenNewCP.get(l));
                        
                        }else if (incCycleMultipleChildrenCurCP.size()>=incCycleMultipleChildrenNewCP.size()){
                            for (int h=0; h<incCycleMultipleChildrenNewCP.size(); h++){
                                incCycleMultipleChildrenCurCP.setElementAt(incCycleMultipleChildrenNewCP.get(h), h);
                            }
                            incCycleMultipleChildrenCurCP.setSize(incCycleMultipleChildrenNewCP.size());
                        }
                         countLoadedCPs+=1;
                    }
                 
                 // At the end of the file, slots after the loaded records are cleared, so
                 // retrieval returns null past the last record and the drain loop ends.
                 if (inputStream.available()==0){
                        for (int j=countLoadedCPs; j<incICArraySize; j++){ //clear the rest of the array so that only the current block is processed
                            this.incompleteCycles[j]=null;
                        }                      
                     break;
                 }
                  }while (crNo!=endPos);
                }
                 catch (ClassNotFoundException cex)
                    { System.out.println(cex.getMessage());
                      continue;
                        }
                   catch (IOException ioex) {
                        System.out.println(ioex.getMessage());
                        continue;
                }
                break;
        }              
        try{ ois.close();}
                catch (IOException ioex) {System.out.println(ioex.getMessage());}
    }
    
    /**
     * The path changes only when the user approves the dialog; later writes and reads of complete
     * cycles use the chosen file.
     */
    public void askFileName(JFrame frame){
        JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION){
            cycleFileName=fc.getSelectedFile().getAbsolutePath();
        }
    }
}
