package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This is a rack in a Ladder Diagram
 */

public class Rack  {
  
  private String rackData;
  private String rackLogic;
  private List blocks;
  private fi.dalviria.pe.movida.Dimension dimension;
  private String booleanExpression;
  private BufferedImage imgViewOfRack;
  private int rackNumber;
  private String localVars;
  private String globalVars;
  private Vector specialVars = new Vector();
  
  /**
   * Constructor. This basically does the parsing of the rack into a 
   * background data structure, which can be drawn afterwards.
   * @param data The rack data (LD operations etc.)
   */
  public Rack(String data) {
    blocks = new Vector();
    rackData = data;
    parseRackLogic(); 
    dimension = new Dimension(0, 0);
    createBlocks(null, 0);    
  } // constructor


  public Rack() {}

  public Rack(String data, String LVars, String GVars) {
    blocks = new Vector();
    rackData = data;
    localVars = LVars;
    globalVars = GVars;
    parseRackLogic();
    dimension = new Dimension(0, 0);
    createBlocks(null, 0);
  }
  
  public void setLocalVars(String LocalVars) {
    localVars = LocalVars;
  }
  public void setGlobalVars(String GlobalVars) {
    globalVars = GlobalVars;
  }
  
  
  public void paintRack(Graphics g, int rackNbr) {
    if (!blocks.isEmpty() && rackLogic!=null) {
      //Paint just the last block to save cpu 
      g.drawString(((Vector)blocks).lastElement().toString(),10,15*rackNbr+10);
    }
  }
  
  
  /**
   * Parses the rack contents
   */
  private void parseRackLogic() {
    String subRackLogic;
    int stepI = rackData.indexOf("$?St$Bk?_#[");
    int namingI = 0;
    // The naming line is searched only from the first step marker on; "+4" skips the four
    // characters of "'  R" itself.
    if (rackData.indexOf("'  R", stepI)!=-1) {
      namingI = rackData.indexOf("'  R", stepI)+4;
      subRackLogic = rackData.substring(namingI, rackData.length());
    } else {
      // Without a "'  R" naming line, the logic starts after the 11-character step marker and
      // skips past the next "]" plus one more character.
      subRackLogic = rackData.substring(stepI+11, rackData.length());
      subRackLogic = subRackLogic.substring(subRackLogic.indexOf("]")+2, subRackLogic.length());
    }
    

    
    // If no second step marker follows, rackLogic stays null and createBlocks only reports "Rack
    // Logic is null".
    stepI = subRackLogic.indexOf("$?St$Bk?_#[");
    //The logic ends at the next step marker
    if (stepI!=-1) rackLogic = subRackLogic.substring(0, stepI);
  } // parseRackLogic
  
  
  /**
   * Determines how this rack looks
   */
  private void createBlocks(Object sender, int index) {
    if (rackLogic != null) {
      //############## First the primary instructions
      String instruction = null;
      // Integer.MAX_VALUE acts as "nothing found yet", so a match at any index can be picked as
      // the nearest instruction.
      int inI = Integer.MAX_VALUE;
      // Each indexOf below overwrites this value, so the initial 1000 is never read.
      int i = 1000;
      
      //Input Instructions
      //Loads
      i = rackLogic.indexOf("LD ", index);
      if (i!=-1) { //First it looks if the insrtuction is not in the logic
        inI = i;
        instruction = "LD ";
      }
      // "LD " with its trailing space cannot match inside "LDNOT", so the two are told apart by
      // position alone.
      i = rackLogic.indexOf("LDNOT", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "LDNOT";
        }
      }
      i = rackLogic.indexOf("AND ", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "AND ";
        }
      }
      i = rackLogic.indexOf("OR ", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "OR ";
        }
      }
      // "AND " with a space does not match "ANDNOT" or "ANDLD", which are found by their own
      // searches.
      i = rackLogic.indexOf("ANDNOT", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "ANDNOT";
        }
      }
      i = rackLogic.indexOf("ORNOT", index);
      if (i!=-1) {//First it looks if the instruction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "ORNOT";
        }
      }      
      i = rackLogic.indexOf("ANDLD", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "ANDLD";
        }
      }
      i = rackLogic.indexOf("ORLD", index);
      if (i!=-1) {//First it looks if the instruction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "ORLD";
        }
      }
      //This instruction is different in L rack and A rack
      i = rackLogic.indexOf("END(01)", index);
      // Falls back to "End" when "END(01)" is absent; either spelling is mapped to the instruction
      // "END(01)".
      if (i == -1) i = rackLogic.indexOf("End", index);
      if (i!=-1) {//First it looks if the insrtuction is not in the logic
        if (inI > i) {
          inI = i;
          instruction = "END(01)";
        }
      }
      
      //setIndex stays -1 unless one of the following instructions comes first
      int setIndex = rackLogic.indexOf("SET ", index);
      if (setIndex!=-1) {//First it looks if the instruction is not in the logic
        if (inI > setIndex) {
          inI = setIndex;
          instruction = "SET";
        } else {
          setIndex = -1;
        }
      } else {
        setIndex = -1;
      }
      i = rackLogic.indexOf("RSET", index);
      // The i != -1 test matters because -1 is smaller than any inI and would otherwise always
      // win.
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "RSET";
      }
      i = rackLogic.indexOf("DIFU", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "DIFU";
      }
      i = rackLogic.indexOf("DIFD", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "DIFD";
      }
      i = rackLogic.indexOf("KEEP", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "KEEP";
      }
      
      //This section processes the output functions
      i = rackLogic.indexOf("OUTNOT", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "OUTNOT";
      }
      // "OUT" without a space also matches the start of "OUTNOT"; at equal index the strict ">"
      // keeps "OUTNOT", which was found first.
      i = rackLogic.indexOf("OUT", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "OUT";
      }
      // This repeats the previous search with the same result; the second test can never succeed.
      i = rackLogic.indexOf("OUT", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "OUT";
      }
      
      //TIM
      i = rackLogic.indexOf("TIM ", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "TIM ";
      }
      
      //BSET(71)
      i = rackLogic.indexOf("BSET(71)", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "BSET(71)";
      }
      
      //CMP(20)
      i = rackLogic.indexOf("CMP(20)", index);
      if (inI > i && i!=-1) {//First it looks if the instruction is not in the logic
        setIndex = i;
        inI = i;
        instruction = "CMP(20)";
      }      
      
      //############## If there are no further ON value instructions
      if (sender == null && instruction==null) {
        //No more blocks to parse... 
        int outI = rackLogic.indexOf("OUT ", index);
        boolean negative = false;
        if (outI == -1) {
          outI = rackLogic.indexOf("OUTNOT", index);
          negative = true;
          if (outI == -1) {
            //There are no ON-value instructions in this vector
            System.out.println("Strange Rack");
            return;
          }
        }
        // The coil name runs from after the first space following the mnemonic to the end of that
        // line, so the line must end with "\n".
        int enterI = rackLogic.indexOf(" ", outI);
        outI = enterI + 1;
        enterI = rackLogic.indexOf("\n", outI);
        String coilName = rackLogic.substring(outI, enterI);
        Coil C = new Coil(420,0,coilName,negative);
        ANDBlock B = new ANDBlock(null, null, C);
        blocks.add(B);
        return;
      } else if (sender != null && instruction==null) {
        //All done :-)
        if (blocks.indexOf(sender)==-1) blocks.add(sender);
        return;
      }

      int nextSpace = 0;      
      //############## If the next instruction is LD and there is no previous instruction
      if (sender == null && instruction.equals("LD ")) {
        //First instruction
        nextSpace = rackLogic.indexOf("\n", inI+3);
        // "+3" skips "LD "; the contact name runs to the end of the line.
        String cName = rackLogic.substring(inI+3, nextSpace);
        Contact C = new Contact(0,0,cName,false);
        
        // Peeks at the mnemonic on the next line; an immediately following OUT/OUTNOT is folded
        // into the same block as its coil and parsing resumes after that coil line.
        String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
           Coil D;
           int space = rackLogic.indexOf(" ", nextSpace) + 1;
           int enter = rackLogic.indexOf("\n", space);
           String Name = rackLogic.substring(space, enter);
           boolean v = inst.equals("OUTNOT");
           D = new Coil(420, 0, Name, v);
           LDBlock B = new LDBlock(C, D);
           createBlocks(B, enter);
        } else {
          LDBlock B = new LDBlock(C);
          createBlocks(B, nextSpace);
        }
      
      //############## If there is no previous instruction but it is LDNOT
      } else if (sender == null && instruction.equals("LDNOT")) {
        //First instruction
        nextSpace = rackLogic.indexOf("\n", inI+6);
        // "+6" skips "LDNOT" and the separator after it.
        String cName = rackLogic.substring(inI+6, nextSpace);
        Contact C = new Contact(0,0,cName,true);
      
        String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
           Coil D;
           int space = rackLogic.indexOf(" ", nextSpace) + 1;
           int enter = rackLogic.indexOf("\n", space);
           String Name = rackLogic.substring(space, enter);
           boolean v = inst.equals("OUTNOT");
           D = new Coil(420, 0, Name, v);
           LDBlock B = new LDBlock(C, D);
           createBlocks(B, enter);
        } else {
          LDBlock B = new LDBlock(C);
          createBlocks(B, nextSpace);
        }
        
      //############## If the next instruction is another =END(01)=
      } else if (instruction.equals("END(01)")) {
          // "+8" skips "END(01)" and one separator, then parsing continues with an Instruction as
          // sender.
          createBlocks(new Instruction(instruction,null), inI+8);
         
      //############## If the next instruction is not LD or LDNOT but there is a previous instruction
      } else if (setIndex!=-1) {
        //Starts processing other blocks etc.
        Object inst = null;
        Vector parms;
        nextSpace = 0;
        
        if (instruction.equals("SET")) {
          // The block feeding this instruction is stored before the instruction is attached to it.
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          parms.add(rackLogic.substring(inI+4, nextSpace));
          inst = new Instruction(instruction,parms);
        } else if (instruction.equals("RSET")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          parms.add(rackLogic.substring(inI+5, nextSpace));
          inst = new Instruction(instruction,parms);
        } else if (instruction.equals("DIFU") || instruction.equals("DIFD")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          // "+9" skips the mnemonic plus what follows it before the operand; this assumes a
          // fixed-width form such as "DIFU(13) ".
          parms.add(rackLogic.substring(inI+9, nextSpace));
          inst = new Instruction(instruction, parms);
        } else if (instruction.equals("KEEP")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          String address = rackLogic.substring(inI+9, nextSpace);
          parms.add(address);
          inst = new Instruction(instruction, parms);          
          //The outputs
          ((Instruction)inst).addInput("Set"+address);
          ((Instruction)inst).addInput("Reset"+address);
          //Includes the input block to this block...its position
          //in the block vector is sendblock-1
          int senderPlace = blocks.indexOf(sender);
          Block senderBlock = null;
          if (senderPlace > 0) senderBlock = (Block)blocks.get(senderPlace-1);
          if (senderBlock != null) {
            if (senderBlock instanceof LDBlock) {
              ((LDBlock)senderBlock).setOutput(inst);
            } else if (senderBlock instanceof ANDBlock) {
              ((ANDBlock)senderBlock).setOutput(inst);
            } else if (senderBlock instanceof ORBlock) {
              ((ORBlock)senderBlock).setOutput(inst);
            } else if (senderBlock instanceof ANDLDBlock) {
              ((ANDLDBlock)senderBlock).setOutput(inst);
            } else if (senderBlock instanceof ORLDBlock) {
              ((ORLDBlock)senderBlock).setOutput(inst);
            }
            ((Instruction)inst).addInputBlock(senderBlock);
          }
        } else if (instruction.equals("OUT")) {
          nextSpace = rackLogic.indexOf("\n", inI);
          String cName = rackLogic.substring(inI+4, nextSpace);
          inst = new Coil(420, 0, cName, false);
        } else if (instruction.equals("OUTNOT")) {
          nextSpace = rackLogic.indexOf("\n", inI);
          String cName = rackLogic.substring(inI+7, nextSpace);
          inst = new Coil(420, 0, cName, true);
        } else if (instruction.equals("TIM ")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          // The TIM number is taken as exactly three characters after "TIM "; the set value starts
          // at "+8", after one separator.
          String param = rackLogic.substring(inI+4, inI+4+3);
          parms.add(param);
          parms.add(rackLogic.substring(inI+8, nextSpace));
          // The timer's tag is looked up in the symbol text and also recorded as a special
          // variable, which may be null if the address is not declared.
          String tag = getTagForAddress("TIM"+param);
          addSpecialVariable(tag);
          parms.add(tag);
          inst = new Instruction("TIM", parms);
        } else if (instruction.equals("BSET(71)")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          // BSET(71) has three space-separated operands on one line; the second and third bound
          // the address range whose tags become hidden parameters.
          String par = rackLogic.substring(inI+9, rackLogic.indexOf(" ", inI+9));
          int spaceI = rackLogic.indexOf(" ", inI+9)+1;
          String par2 = rackLogic.substring(spaceI, rackLogic.indexOf(" ", spaceI));
          String par3 = rackLogic.substring(rackLogic.indexOf(" ", spaceI)+1, rackLogic.indexOf("\n", rackLogic.indexOf(" ", spaceI)+1));
          parms.add(par);
          parms.add(par2);
          parms.add(par3);
          Hashtable hiddenParams = getTagsForAddresses(par2, par3);
          inst = new Instruction("BSET(71)", parms);
          ((Instruction)inst).addHiddenParams(hiddenParams);
        } else if (instruction.equals("CMP(20)")) {
          if (blocks.indexOf(sender)==-1) blocks.add(sender);
          parms = new Vector();
          nextSpace = rackLogic.indexOf("\n", inI);
          String par = rackLogic.substring(inI+8, rackLogic.indexOf(" ", inI+8));
          String par2 = rackLogic.substring(rackLogic.indexOf(" ", inI+8)+1, rackLogic.indexOf("\n", rackLogic.indexOf(" ", inI+8)+1));
          parms.add(par);
          parms.add(par2);
          // The flag addresses map to the keys "GR", "EQ" and "LE"; when no symbol is declared,
          // the fixed names P_GT, P_EQ and P_LT are used instead.
          String p_GT = getTagForAddress("255.05");
          String p_EQ = getTagForAddress("255.06");
          String p_LT = getTagForAddress("255.07");
          inst = new Instruction("CMP(20)", parms);
          Hashtable hiddenParams = new Hashtable(3);
          hiddenParams.put("GR", p_GT!=null?p_GT.toString():"P_GT");
          hiddenParams.put("EQ", p_EQ!=null?p_EQ.toString():"P_EQ");
          hiddenParams.put("LE", p_LT!=null?p_LT.toString():"P_LT");
          ((Instruction)inst).addHiddenParams(hiddenParams);
        }
        //The sender is now outputting to a block that should be processed.
        if (sender != null) {
          //Here! We need this instruction to be able to process blocks as someone elses input
          if (sender instanceof LDBlock) {
            ((LDBlock)sender).setOutput(inst);
          } else if (sender instanceof ANDBlock) {
            ((ANDBlock)sender).setOutput(inst);
          } else if (sender instanceof ORBlock) {
            ((ORBlock)sender).setOutput(inst);
          } else if (sender instanceof ANDLDBlock) {
            ((ANDLDBlock)sender).setOutput(inst);
          } else if (sender instanceof ORLDBlock) {
             ((ORLDBlock)sender).setOutput(inst);
          }
          // Recursion continues with the same sender, so following output instructions attach to
          // the same block.
          if (inst != null) {
            if (inst instanceof Instruction) {
              ((Instruction)inst).addInputBlock((Block)sender);
            }
            createBlocks(sender, nextSpace);
          }
        } else {
          // With no sender, the new instruction itself becomes the sender of the next step.
          createBlocks(inst, nextSpace);
        }

      //############## If the next instruction is AND and there is a previous
      } else if (sender != null && instruction.equals("AND ")) {
        
        int instruction_end = inI+4;
        nextSpace = rackLogic.indexOf("\n", instruction_end);
        String cName = rackLogic.substring(instruction_end, nextSpace);
        Contact C = new Contact(0,0,cName,false);        
        String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
           Coil D;
           int space = rackLogic.indexOf(" ", nextSpace) + 1;
           int enter = rackLogic.indexOf("\n", space);
           String Name = rackLogic.substring(space, enter);
           boolean v = inst.equals("OUTNOT");
           D = new Coil(420, 0, Name, v);
           // The new AND block wraps the sender and takes its place in the list: added first, then
           // the sender removed.
           ANDBlock B = new ANDBlock(sender, C, D);
           blocks.add(B);
           blocks.remove(sender);
           createBlocks(B, enter);
        } else {
          ANDBlock B = new ANDBlock(sender, C, null);
          blocks.add(B);
          blocks.remove(sender);          
          createBlocks(B, nextSpace);
        }
      
      //############## If the next instruction is ANDNOT and there is a previous
      } else if (sender != null && instruction.equals("ANDNOT")) {
          nextSpace = rackLogic.indexOf("\n", inI+7);
          String cName = rackLogic.substring(inI+7, nextSpace);
          Contact C = new Contact(0,0,cName,true);
        
          String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
          if (inst.equals("OUT") || inst.equals("OUTNOT")) {
            Coil D;
            int space = rackLogic.indexOf(" ", nextSpace) + 1;
            int enter = rackLogic.indexOf("\n", space);
            String Name = rackLogic.substring(space, enter);
            boolean v = inst.equals("OUTNOT");
            D = new Coil(420, 0, Name, v);
            ANDBlock B = new ANDBlock(sender, C, D);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, enter);
          } else {
            ANDBlock B = new ANDBlock(sender, C, null);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, nextSpace);
          }      

      //############## If the next instruction is OR and there is a previous
      } else if (sender != null && instruction.equals("OR ")) {
          nextSpace = rackLogic.indexOf("\n", inI+3);
          String cName = rackLogic.substring(inI+3, nextSpace);
          Contact C = new Contact(0,0,cName,false);
        
          String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
          if (inst.equals("OUT") || inst.equals("OUTNOT")) {
            Coil D;
            int space = rackLogic.indexOf(" ", nextSpace) + 1;
            int enter = rackLogic.indexOf("\n", space);
            String Name = rackLogic.substring(space, enter);
            boolean v = inst.equals("OUTNOT");
            D = new Coil(420, 0, Name, v);
            ORBlock B = new ORBlock(sender, C, D);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, enter);
          } else {
            ORBlock B = new ORBlock(sender, C, null);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, nextSpace);
          }

      //############## If the next instruction is ORNOT and there is a previous
      } else if (sender != null && instruction.equals("ORNOT")) {
          nextSpace = rackLogic.indexOf("\n", inI+6);
          String cName = rackLogic.substring(inI+6, nextSpace);
          Contact C = new Contact(0,0,cName,true);
        
          String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
          if (inst.equals("OUT") || inst.equals("OUTNOT")) {
            Coil D;
            int space = rackLogic.indexOf(" ", nextSpace) + 1;
            int enter = rackLogic.indexOf("\n", space);
            String Name = rackLogic.substring(space, enter);
            boolean v = inst.equals("OUTNOT");
            D = new Coil(420, 0, Name, v);
            ORBlock B = new ORBlock(sender, C, D);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, enter);
          } else {
            ORBlock B = new ORBlock(sender, C, null);
            blocks.add(B);
            blocks.remove(sender);
            createBlocks(B, nextSpace);
          }      

      //############## If the next instruction is ANDLD and there is a previous
      } else if (sender != null && instruction.equals("ANDLD")) {
        // ANDLD/ORLD merge the two most recent branches: the sender and the block before it, or
        // the last stored block if the sender is not stored yet. With only one stored block and
        // the sender last, elementAt(vSize-2) throws.
        int vSize = blocks.size();
        Object B1 = null;
        Object B2 = null;
      
        //Pick the two blocks to combine
        if (sender.equals(((Vector)blocks).lastElement())) {
          B1 = ((Vector)blocks).elementAt(vSize-2);
          B2 = sender;
        } else {
          B1 = ((Vector)blocks).lastElement();
          B2 = sender;
        }
      
        nextSpace = rackLogic.indexOf("\n", inI+1);
      
        // Unlike the other branches, the peek starts at inI+6, inside the ANDLD line, and ends at
        // the first space after the newline.
        String inst = rackLogic.substring(inI+6, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
           Coil D;
           int space = rackLogic.indexOf(" ", nextSpace) + 1;
           int enter = rackLogic.indexOf("\n", space);
           String Name = rackLogic.substring(space, enter);
           boolean v = inst.equals("OUTNOT");
           D = new Coil(420, 0, Name, v);
           ANDLDBlock B = new ANDLDBlock(B1, B2, D);
           blocks.add(B);
           blocks.remove(B1);
           blocks.remove(B2);
           createBlocks(B, enter);
        } else {
          ANDLDBlock B = new ANDLDBlock(B1, B2, null);
          blocks.add(B);
          blocks.remove(B1);
          blocks.remove(B2);
          createBlocks(B, nextSpace);
        }

      //############## If the next instruction is ORLD and there is a previous
      } else if (sender != null && instruction.equals("ORLD")) {
        int vSize = blocks.size();
        Object B1 = null;
        Object B2 = null;
      
        //Pick the two blocks to combine
        if (sender.equals(((Vector)blocks).lastElement())) {
          B1 = ((Vector)blocks).elementAt(vSize-2);
          B2 = sender;
        } else {
          B1 = ((Vector)blocks).lastElement();
          B2 = sender;
        }
      
        nextSpace = rackLogic.indexOf("\n", inI+1);
      
        // Same as ANDLD with "+5" for the shorter mnemonic.
        String inst = rackLogic.substring(inI+5, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
           Coil D;
           int space = rackLogic.indexOf(" ", nextSpace) + 1;
           int enter = rackLogic.indexOf("\n", space);
           String Name = rackLogic.substring(space, enter);
           boolean v = inst.equals("OUTNOT");
           D = new Coil(420, 0, Name, v);
           ORLDBlock B = new ORLDBlock(B1, B2, D);
           blocks.add(B);
           blocks.remove(B1);
           blocks.remove(B2);
           createBlocks(B, enter);
        } else {
           ORLDBlock B = new ORLDBlock(B1, B2, null);
           blocks.add(B);
           blocks.remove(B1);
           blocks.remove(B2);
           createBlocks(B, nextSpace);
        }      

      //############## If the next instruction is LD and there is a previous
      } else if (sender != null && instruction.equals("LD ")) {
        //Not the first instruction
        if (blocks.isEmpty() || sender.equals(((Vector)blocks).lastElement())) {
          if (blocks.isEmpty()) blocks.add(sender);
        } else {
          blocks.add(sender);
        }
        nextSpace = rackLogic.indexOf("\n", inI+3);
        String cName = rackLogic.substring(inI+3, nextSpace);
        Contact C = new Contact(0,0,cName,false);
      
        String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
          Coil D;
          int space = rackLogic.indexOf(" ", nextSpace) + 1;
          int enter = rackLogic.indexOf("\n", space);
          String Name = rackLogic.substring(space, enter);
          boolean v = inst.equals("OUTNOT");
          D = new Coil(420, 0, Name, v);
          LDBlock B = new LDBlock(C, D);
          blocks.add(B);
          createBlocks(B, enter);
        } else {
          LDBlock B = new LDBlock(C);
          createBlocks(B, nextSpace);
        }

        //############ If the next instruction is LDNOT and there is a previous
      } else if (sender != null && instruction.equals("LDNOT")) {
        //Not the first instruction
        if (blocks.isEmpty() || sender.equals(((Vector)blocks).lastElement())) {
          if (blocks.isEmpty()) blocks.add(sender);
        } else {
          blocks.add(sender);
        }
        nextSpace = rackLogic.indexOf("\n", inI+6);
        String cName = rackLogic.substring(inI+6, nextSpace);
        Contact C = new Contact(0,0,cName,true);
      
        String inst = rackLogic.substring(nextSpace + 1, rackLogic.indexOf(" ", nextSpace));
        if (inst.equals("OUT") || inst.equals("OUTNOT")) {
          Coil D;
          int space = rackLogic.indexOf(" ", nextSpace) + 1;
          int enter = rackLogic.indexOf("\n", space);
          String Name = rackLogic.substring(space, enter);
          boolean v = inst.equals("OUTNOT");
          D = new Coil(420, 0, Name, v);
          LDBlock B = new LDBlock(C, D);
          blocks.add(B);
          createBlocks(B, enter);
        } else {
          LDBlock B = new LDBlock(C);
          createBlocks(B, nextSpace);
        }        
        
      } 
    } else {
      System.out.println("Rack Logic is null");
    }
  } //createBlocks


  /**
   * Draws the rack's view
   */  
  public BufferedImage getView() {
    Color white = Color.white;
    Color black = Color.black;
    
    // Type 10 is BufferedImage.TYPE_BYTE_GRAY. The drawing area is 490 wide and, at least 1000,
    // 200 high for each line of the rack text, as one line draws at most four 50-pixel rows (an
    // instruction box with three operands); it is cropped afterwards to the height actually used.
    int canvasHeight = Math.max(1000, 200 * rackData.split("\n").length);
    imgViewOfRack = new BufferedImage(490,canvasHeight,10);
    Graphics g = imgViewOfRack.getGraphics();
    g.setFont(new Font("Courier", Font.PLAIN, 10));
    g.setColor(white);
    g.fillRect(0, 0, 490, canvasHeight);
    g.setColor(black);
    if (!blocks.isEmpty()) {
      int bheight = 0;
      int trCoord = 0;
      // One entry per TR row (TR0-TR7) and -1 for unused; the vector carries TR positions from one
      // block to the next.
      int[] rTRVector = {-1,-1,-1,-1,-1,-1,-1,-1};
      int nbr = blocks.size();
      for (int i=0; i<nbr; i++) {
        Object B = blocks.get(i);
        // Each block is painted below the previous one, and its second point's y gives the start
        // of the next block.
        if (B instanceof TR) ( (TR)B ).setTRs( rTRVector );
        ( (Block)B ).paintBlock(g, new Point(trCoord, bheight), new Point(trCoord, bheight));
        bheight = ( (Block)B ).getPoints()[1].y;
        int trnbr = 0; //Looks for the first used TR row of an AND block
        if (B instanceof ANDBlock) {
          while (trnbr<8) {
            trCoord = ( (TR)B ).getTR(trnbr);
            if (trCoord != -1) {
              rTRVector[trnbr] = trCoord;
              trnbr = 8;
            } else {
              trCoord = 0;
              trnbr++;
            }
          }
        } else {
          trCoord = 0;
        }
      }
      //Crop the image to the painted height
      imgViewOfRack = imgViewOfRack.getSubimage(0,0,490,bheight); 
      dimension = new Dimension(imgViewOfRack.getWidth(),imgViewOfRack.getHeight());
      imgViewOfRack.flush();
      
      //Draw the image properly
      if (dimension!= null) {
        //Position of the image
        int startX = 20;
        //X margin is added to the end of the image too (as in the
        //beginning)
        int endX = 20;
        int startY = 10;
        // Example: a 490x300 crop becomes a 530x310 image, 20 px margins each side and 10 px on
        // top.
        dimension.setX( dimension.getX()+startX+endX );
        dimension.setY( dimension.getY()+startY );
        BufferedImage tI = new BufferedImage(dimension.getX(), dimension.getY(), 10);
        g = tI.getGraphics();
        g.setColor(white);
        g.fillRect(0, 0, tI.getWidth(), tI.getHeight());
        g.setColor(black);
        g.drawImage(imgViewOfRack, startX, startY, null);
        //-1x just because integer counts from zero
        g.drawLine(startX, 0, startX, dimension.getY());
        // Side rails of the ladder: one at startX and one endX pixels from the right edge.
        g.drawLine(dimension.getX()-1-endX, 0, dimension.getX()-1-endX, dimension.getY());
        // The rack number is written in the left margin at mid height.
        g.drawString(""+rackNumber, 2, dimension.getY()/2);
        imgViewOfRack = tI;
        imgViewOfRack.flush();
      }
    } else {
      imgViewOfRack = null;
    }
    return imgViewOfRack;
  } // getView
  
  
  private void parseGraphicalRepresentation() {
    
  }
  
  
   public Dimension getDimension() {
    return dimension;
  } // getDimension


  public int getRackNumber() {
    return rackNumber;
  } // getRackNumber
  
  
  public void setRackNumber(int nbr) {
    rackNumber = nbr;
  } // setRackNumber
  
  public fi.dalviria.pe.movida.ld.Block getBlock() {
    if (blocks.size()!=0) { 
      return (Block)((Vector)blocks).lastElement();
    }
    return null;
  }
  public List getBlocks() {
    return blocks;
  } // getBlocks
  
   /**
    * Returns the tag of the first symbol line that contains the address, or null. The tag is the
    * text before the first comma with spaces removed. localVars and globalVars are concatenated,
    * so a null part shows up as the text "null".
    */
   private String getTagForAddress(String address) {
    // iterates trough the local and global variables and returns the tag of the
    // variable whose line contains the address parameter
    String symbols = localVars+globalVars;
    String line, tag = null;
    // The outer check guarantees the loop reaches a matching line, but only if that line ends with
    // "\n"; a match on an unterminated last line makes indexOf return -1 and substring throw.
    if (symbols.indexOf(address) != -1) {
      while (true) {
        int nextCR = symbols.indexOf("\n");
        line = symbols.substring(0, nextCR);
        symbols = symbols.substring(nextCR+1, symbols.length());
        if (line.indexOf(address) != -1) {
          line = line.replaceAll(" ", "");
          tag = line.substring(0, line.indexOf(','));
          break;
        }
      }
    }
    
    return tag;
  }
  
  /**
   * Collects every symbol whose line contains prefix+number, for each number from start to end
   * inclusive, mapping each tag to the address text up to the following comma.
   */
  private Hashtable getTagsForAddresses(String start, String end) {
    //same thing as above but returns all tags in the given address range
    Hashtable tTable = new Hashtable(100);
    String symbols = localVars+globalVars;
    
    String tag = null;
    // The first two characters are taken as an area prefix. A two-character start is a plain
    // number, so "," is used as the prefix to match ",77" style entries.
    String address = start.substring(0, 2);
    int I = 0;
    int last = 0;
    if (start.length()==2) {
      address = ",";
      I = Integer.valueOf(start).intValue();
      last = Integer.valueOf(end).intValue();
    } else {
      I = Integer.valueOf(start.substring(2, start.length())).intValue();
      last = Integer.valueOf(end.substring(2, end.length())).intValue();
    }

    //1st level loop covers the required address range (e.g. 77-78)
    while (I<=last) {
      //2nd level parses the symbol table
      //symbol table is reset to initial state for each address
      symbols = localVars+globalVars;
      String toLookFor = address + I;
      while (true) {
        //line used to store the currently processed symbol line
        String line = null;
        //3rd level loop to look for symbol matching the current address
        while (true) {
          //index of the next CR
          int nextCR = symbols.indexOf("\n");
          if (nextCR==-1) {
            //no connections for this address
            break;
          }
          line = symbols.substring(0, nextCR);
          //create a new symbol table without previous CR'd line
          symbols = symbols.substring(nextCR+1, symbols.length());
          
          //try to find the given address from the line
          if (indexOfAddress(line.replaceAll(" ", ""), toLookFor) != -1) {
            line = line.replaceAll(" ", "");
            //if the address was found in the line, get the relevant tag and
            //add to closure.
            tag = line.substring(0, line.indexOf(','));
            // The address part must be followed by a comma on the same line, otherwise indexOf
            // returns -1 and substring throws.
            int at = indexOfAddress(line, toLookFor);
            tTable.put(tag, line.substring(at, line.indexOf(',', at)));
          }
        }
        // The middle loop always runs exactly once.
        break;
      }
      I++;
    }
    
    return tTable;
  }
  
  private static int indexOfAddress(String line, String address) {
    int at = line.indexOf(address);
    while (at != -1) {
      int after = at + address.length();
      if (after >= line.length() || !Character.isDigit(line.charAt(after))) return at;
      at = line.indexOf(address, at + 1);
    }
    return -1;
  }
  
  public void addSpecialVariable(String var) {
    specialVars.add(var);  
  }
  
  public Vector getSpecialVariables() {
    return specialVars;
  }
}
