package fi.dalviria.pe.movida.siemens.awl;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.util.FileFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * <h1>Main class for AWL Module.</h1>
 * This class contains methods to load, parse and access Siemens AWL Step7
 * program files. A project file is actually a collection of parts.<br>
 * The file consists of:
 * <ul>
 * <li>Organisation Blocks<br>
 * </li><li>Data Blocks (vars in PLCWatch notation, db_name.variable,
 * ex: WEIGTH_CAB_WW.CAB_2)<br>
 * </li><li>Functions<br>
 * </li><li>Function Blocks<br>
 * </li><li>A data definition block (contains user defined structured data types)<br>
 * </li><br>
 * <b>Each of these blocks contain:</b>
 * <ul><li> Header information<br>
 * </li><li> Vars section<br>
 * </li><li> Logic section (networks)</li></ul>
 * </ul>
 * <p>
 * This class contains the following functionality:
 * <ul>
 *  <li>Loading files from disk (mainly for testing)</li>
 *  <li>Access the instructions, signals, variables, etc of a program</li>
 *  <li>Manipulate the program / it data</li>
 *  <li>Access other data from AWL program (comments, titles, etc.)</li>
 * </ul>
 * </p>
 */

public class Program implements Drawable, TreeNode {

  //Main tokens. These mark the beginning of a new block. The rest are seen as block
  //header or a part of the block itself.
  public static final String ORGANIZATION_BLOCK_TOKEN = "ORGANIZATION_BLOCK";
  public static final String ORGANIZATION_BLOCK_END_TOKEN = "END_ORGANIZATION_BLOCK";
  public static final String UDT_TOKEN = "TYPE";
  public static final String UDT_END_TOKEN = "END_TYPE";
  public static final String DATA_BLOCK_TOKEN = "DATA_BLOCK";
  public static final String DATA_BLOCK_END_TOKEN = "END_DATA_BLOCK";
  public static final String FUNCTION_TOKEN = "FUNCTION";
  public static final String FUNCTION_END_TOKEN = "END_FUNCTION";
  public static final String FUNCTION_BLOCK_TOKEN = "FUNCTION_BLOCK";
  public static final String FUNCTION_BLOCK_END_TOKEN = "END_FUNCTION_BLOCK";

  //Block header tokens
  public static final String TITLE_TOKEN = "TITLE";
  public static final String KNOW_HOW_TOKEN = "KNOW_HOW_PROTECT";
  public static final String AUTHOR_TOKEN = "AUTHOR";
  public static final String FAMILY_TOKEN = "FAMILY";
  public static final String NAME_TOKEN = "NAME";
  public static final String VERSION_TOKEN = "VERSION";
  public static final String CODE_VERSION1_TOKEN = "CODE_VERSION1";
  public static final String UNLINKED_TOKEN = "UNLINKED";
  public static final String READ_ONLY_TOKEN = "READ_ONLY";

  //var types
  public static final String BOOL_TYPE_TOKEN = "BOOL";
  public static final String VOID_TYPE_TOKEN = "VOID";
  public static final String INT_TYPE_TOKEN = "INT";
  public static final String ARRAY_TYPE_TOKEN = "ARRAY";
  public static final String STRING_TYPE_TOKEN = "STRING";
  public static final String DATE_AND_TIME_TYPE_TOKEN = "DATE_AND_TIME";
  public static final String STRUCT_TOKEN = "STRUCT";
  public static final String STRUCT_END_TOKEN = "END_STRUCT";
  
  //var sections
  public static final String VAR_INPUT_TOKEN = "VAR_INPUT";
  public static final String VAR_OUTPUT_TOKEN = "VAR_OUTPUT";
  public static final String VAR_IN_OUT_TOKEN = "VAR_IN_OUT";
  public static final String VAR_TEMP_TOKEN = "VAR_TEMP";
  public static final String VAR_TOKEN = "VAR";
  public static final String VAR_END_TOKEN = "END_VAR";

  //Misc separators
  public static final String COMMENT_TOKEN = "//";
  public static final String COLON_TOKEN = ":";
  public static final String SEMICOLON_TOKEN = ";";
  public static final String COMMA_TOKEN = ",";
  public static final String DOT_TOKEN = ".";
  public static final String LEFT_ARRAY_BRACE_TOKEN = "[";
  public static final String RIGHT_ARRAY_BRACE_TOKEN = "]";
  public static final String ARRAY_INDEX_SEPARATOR_TOKEN = "[..]";

  //Block and var begin/end tokens
  public static final String OF_TOKEN = "OF";
  public static final String BEGIN_TOKEN = "BEGIN";
  public static final String ASSIGNMENT_TOKEN = ":=";

  //Networks
  public static final String NETWORK_TOKEN = "NETWORK";

  //Bit instructions
  public static final String AND_TOKEN = "A";//AND
  public static final String AND_NOT_TOKEN = "AN";//AND NOT
  public static final String OR_TOKEN = "O";//OR
  public static final String OR_NOT_TOKEN = "ON";//OR NOT
  public static final String XOR_TOKEN = "X";//XOR
  public static final String XOR_NOT_TOKEN = "XN";//XOR NOT
  public static final String AND_NEST_TOKEN = "A(";//AND NEST
  public static final String AND_NOT_NEST_TOKEN = "AN(";//AND NOT NEST
  public static final String OR_NEST_TOKEN = "O(";//OR NEST
  public static final String OR_NOT_NEST_TOKEN = "ON(";//OR NOT NEST
  public static final String XOR_NEST_TOKEN = "X(";//XOR NEST
  public static final String XOR_NOT_NEST_TOKEN = "XN(";//XOR NOT NEST
  public static final String NEST_CLOSE_TOKEN = ")";//closes one nest
  public static final String ASSIGN_TOKEN = "=";//upporallinen stopitus (Assignment)
  public static final String R_TOKEN = "R";//RESET
  public static final String S_TOKEN = "S";//SET
  public static final String NOT_TOKEN = "NOT";//NOT
  public static final String SET_TOKEN = "SET";//SET?
  public static final String CLR_TOKEN = "CLR";//CLR CLEAR
  public static final String SAVE_TOKEN = "SAVE";//SAVE stores the result of the Boolean combination in the RLO bit
  public static final String FN_TOKEN = "FN";//DETECT NEGATIVE SIGNAL EDGE FROM PREVIOUS SCAN
  public static final String FP_TOKEN = "FP";//DETECT POSITIVE SIGNAL EDGE FROM PREVIOUS SCAN

  //Comparison
  public static final String I_EQUAL_TOKEN = "==I";//==
  public static final String I_NOT_EQUAL_TOKEN = "<>I";//<>
  public static final String I_GREATER_TOKEN = ">I";//>
  public static final String I_LESS_TOKEN = "<I";//< 
  public static final String I_GREATER_OR_EQUAL_TOKEN = ">=I";//>=
  public static final String I_LESS_OR_EQUAL_TOKEN = "<=I";//<= 
  public static final String D_EQUAL_TOKEN = "==D";//==
  public static final String D_NOT_EQUAL_TOKEN = "<>D";//<>
  public static final String D_GREATER_TOKEN = ">D";//>
  public static final String D_LESS_TOKEN = "<D";//< 
  public static final String D_GREATER_OR_EQUAL_TOKEN = ">=D";//>=
  public static final String D_LESS_OR_EQUAL_TOKEN = "<=D";//<= 
  public static final String R_EQUAL_TOKEN = "==R";//==
  public static final String R_NOT_EQUAL_TOKEN = "<>R";//<>
  public static final String R_GREATER_TOKEN = ">R";//>
  public static final String R_LESS_TOKEN = "<R";//< 
  public static final String R_GREATER_OR_EQUAL_TOKEN = ">=R";//>=
  public static final String R_LESS_OR_EQUAL_TOKEN = "<=R";//<= 

  //Integer math
  public static final String I_ADD_TOKEN = "+I";//ACCU1+ACCU2, 32-bit (+I), Determines the sum and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String I_SUB_TOKEN = "-I";//ACCU1-ACCU2, 32-bit (-I), Determines the difference between ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String I_MUL_TOKEN = "*I";//ACCU1*ACCU2, 32-bit (*I), Determines the product and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String I_DIV_TOKEN = "/I";//ACCU2/ACCU1 divide
  public static final String I_CONST_ADD_TOKEN = "+";//+Const, joka päättyy tyyliin xxxxI | xxxI | xxI | xI tai vain I tunnukseen
  public static final String D_ADD_TOKEN = "+D";//ACCU1+ACCU2, 32-bit, Determines the sum and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String D_SUB_TOKEN = "-D";//ACCU1-ACCU2, 32-bit (-D), Determines the difference between ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String D_MUL_TOKEN = "*D";//ACCU1*ACCU2, 32-bit (*D), Determines the product and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
  public static final String D_DIV_TOKEN = "/D";//ACCU2/ACCU1 double int divide
  public static final String D_MOD_TOKEN = "MOD";//ACCU2/ACCU1 double int divide remainder double int

  //Program control
  public static final String JU_TOKEN = "JU";//JUMP UNCONDITIONAL
  public static final String JL_TOKEN = "JL";//JUMP TO LABEL
  public static final String JC_TOKEN = "JC";//JUMP WHEN RLO=1
  public static final String JCN_TOKEN = "JCN";//JUMP WHEN RLO=0
  public static final String JCB_TOKEN = "JCB";//JUMP WHEN RLO=1 AND SAVE RLO IN BR
  public static final String JNB_TOKEN = "JNB";//JUMP WHEN RLO=0 AND SAVE RLO IN BR
  public static final String JBI_TOKEN = "JBI";//JUMP WHEN BR=1 AND SAVE BR IN RLO
  public static final String JNBI_TOKEN = "JNBI";//JUMP WHEN BR=0 AND SAVE BR IN RLO
  public static final String JO_TOKEN = "JO";//JUMP WHEN OR=1
  public static final String JOS_TOKEN = "JOS";//JUMP WHEN STA=1
  public static final String JZ_TOKEN = "JZ";//JUMP WHEN ACCU=0
  public static final String JN_TOKEN = "JN";//JUMP WHEN ACCU NOT=0
  public static final String JP_TOKEN = "JP";//JUMP WHEN ACCU>0
  public static final String JM_TOKEN = "JM";//JUMP WHEN ACCU<0
  public static final String JPZ_TOKEN = "JPZ";//JUMP WHEN ACCU >= 0
  public static final String JMZ_TOKEN = "JMZ";//JUMP WHEN ACCU <= 0
  public static final String JUO_TOKEN = "JUO";//JUMP WHEN ACCU=1
  public static final String BE_TOKEN = "BE";//BLOCK END
  public static final String BEC_TOKEN = "BEC";//BLOCK END IF RLO=1
  public static final String BEU_TOKEN = "BEU";//BLOCK END IF RLO=0
  public static final String CALL_TOKEN = "CALL";//CALL BLOCK
  public static final String CC_TOKEN = "CC";//CALL OR JUMP CONDITIONALLY
  public static final String UC_TOKEN = "UC";//CALL OR JUMP UNCONDITIONALLY
  public static final String MCR_TOKEN = "MCR";//IF RLO=0 OPERANDS BEFORE ) =0
  public static final String MCR_BEGIN_TOKEN = "MCR(";//NEST MACRO
  public static final String MCR_END_TOKEN = ")MCR";//END MACRO
  public static final String MCRA_TOKEN = "MCRA";//ACTIVE MACRO
  public static final String MCRD_TOKEN = "MCRD";//DEACTIVATE MACRO

  //ACCU instructions
  public static final String TAK_TOKEN = "TAK";//SWAP ACCU 1 AND 2
  public static final String PUSH_TOKEN = "PUSH";//COPY VALUES FROM ACCU1 AND 2 TO ACCU2 AND 3
  public static final String POP_TOKEN = "POP";//COPY VALUES FROM ACCU 4,3,2,1 TO 3,2,1,4
  public static final String ENT_TOKEN = "ENT";//ENTER ACCU 1 INTO ACCU 2,3 AND 4
  public static final String LEAVE_TOKEN = "LEAVE";//COPY VALUES FROM ACCU2 AND 3 TO ACCU 1 AND 2 (ACCU 3 AND 4 REMAIN UNCHANGED)
  public static final String INC_TOKEN = "INC";//XL TO RIGHT
  public static final String DEC_TOKEN = "DEC";//XL TO LEFT
  public static final String AR1_TOKEN = "+AR1";//ACT MPS0 AND DIF ADDR.REG1 (SDB 1-5)
  public static final String AR2_TOKEN = "+AR2";//ACT MPS0 AND DIF ADDR.REG2 (SDB 1-5)
  public static final String BLD_TOKEN = "BLD";//BLOCK LOAD STATUS NE DECODED
  public static final String NOP_TOKEN = "NOP";//NO OPERATION
  public static final String CAW_TOKEN = "CAW";//INCREMENT ACUU 1 AND 2 BY 0 TO 255 EXCEPT FOR EXTERNAL PERIPHERY READ
  public static final String CAD_TOKEN = "CAD";//INCREMENT ACUU 1 AND 2 BY 0 TO 255 EXCEPT FOR EXTERNAL PERIPHERY READ

  //Transfer instructions
  public static final String T_TOKEN = "T";//STORE ACCU 1 AND BR INTO MEMORY
  public static final String TAR1_TOKEN = "TAR1";//STORE ACCU 1 IN ADDR.REG1 (SDB 1-5)
  public static final String TAR2_TOKEN = "TAR2";//STORE ACCU 1 IN ADDR.REG2 (SDB 1-5)
  public static final String CAR_TOKEN = "CAR";//STORE ACCU 1 IN EXCHANGING ADDR REG 1&2 (SDB 1-5)

  //counter instructions
  public static final String FR_TOKEN = "FR";//ENABLE COUNTER ?
  public static final String L_TOKEN = "L";//LOAD STARTING VALUE FROM MEMORY
  public static final String LC_TOKEN = "LC";//LOAD BCD COUNT OF R/S/Z STARTING VALUE 
  //R_TOKEN läytyy bit instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  //S_TOKEN läytyy bit instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  public static final String CU_TOKEN = "CU";//COUNT UP
  public static final String CD_TOKEN = "CD";//COUNT DOWN

  //timer instructions
  //FR_TOKEN läytyy counter instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  //L_TOKEN läytyy counter instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  //LC_TOKEN läytyy counter instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  //R_TOKEN läytyy bit instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)  
  public static final String SD_TOKEN = "SD";//ON DELAY TIMER
  public static final String SE_TOKEN = "SE";//EXTEN PULSE TIMER
  public static final String SF_TOKEN = "SF";//OFF DELAY TIMER
  public static final String SP_TOKEN = "SP";//PULSE TIMER
  public static final String SS_TOKEN = "SS";//RETENTIVE ON DELAY TIMER
  
  //notusedchannels
  //NOP_TOKEN läytyy ACCU instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  //BLD_TOKEN läytyy ACCU instructioneista, sitä läytyy myöskin täältä(edellinen unsafe)
  
  //A list that contain all the blocks
  private Collection<Block> blocks = new Vector<Block>();
  
  private StringBuffer programData = new StringBuffer();
  
  //String that contains the path to loaded file
  private String filePath;
  
  /**
   * Constructor fills the instruction sets in instruction classes
   */
  public Program() {
	//BIT INSTRUCTIONS
    Instruction.IType.BIT.addInstance("A");//AND
    Instruction.IType.BIT.addInstance("AN");//AND NOT
    Instruction.IType.BIT.addInstance("O");//OR
    Instruction.IType.BIT.addInstance("ON");//OR NOT
    Instruction.IType.BIT.addInstance("X");//XOR
    Instruction.IType.BIT.addInstance("XN");//XOR NOT
    Instruction.IType.BIT.addInstance("A(");//AND NEST
    Instruction.IType.BIT.addInstance("AN(");//AND NOT NEST
    Instruction.IType.BIT.addInstance("O(");//OR NEST
    Instruction.IType.BIT.addInstance("ON(");//OR NOT NEST
    Instruction.IType.BIT.addInstance("X(");//XOR NEST
    Instruction.IType.BIT.addInstance("XN(");//XOR NOT NEST
    Instruction.IType.BIT.addInstance(")");//closes one nest
    Instruction.IType.BIT.addInstance("=");//upporallinen stopitus
    Instruction.IType.BIT.addInstance("R");//RESET
    Instruction.IType.BIT.addInstance("S");//SET
    Instruction.IType.BIT.addInstance("NOT");//NOT
    Instruction.IType.BIT.addInstance("SET");//SET?
    Instruction.IType.BIT.addInstance("CLR");//CLR CLEAR
    Instruction.IType.BIT.addInstance("SAVE");//SAVE stores the result of the Boolean combination in the RLO bit 
    Instruction.IType.BIT.addInstance("FN");//DETECT NEGATIVE SIGNAL EDGE FROM PREVIOUS SCAN
    Instruction.IType.BIT.addInstance("FP");//DETECT POSITIVE SIGNAL EDGE FROM PREVIOUS SCAN

    //COMPARISON INSTRUCTIONS
    Instruction.IType.COMPARISON.addInstance("==I");//==
    Instruction.IType.COMPARISON.addInstance("<>I");//<>
    Instruction.IType.COMPARISON.addInstance(">I");//>
    Instruction.IType.COMPARISON.addInstance("<I");//< 
    Instruction.IType.COMPARISON.addInstance(">=I");//>=
    Instruction.IType.COMPARISON.addInstance("<=I");//<= 
    Instruction.IType.COMPARISON.addInstance("==D");//==
    Instruction.IType.COMPARISON.addInstance("<>D");//<>
    Instruction.IType.COMPARISON.addInstance(">D");//>
    Instruction.IType.COMPARISON.addInstance("<D");//< 
    Instruction.IType.COMPARISON.addInstance(">=D");//>=
    Instruction.IType.COMPARISON.addInstance("<=D");//<= 
    Instruction.IType.COMPARISON.addInstance("==R");//==
    Instruction.IType.COMPARISON.addInstance("<>R");//<>
    Instruction.IType.COMPARISON.addInstance(">R");//>
    Instruction.IType.COMPARISON.addInstance("<R");//< 
    Instruction.IType.COMPARISON.addInstance(">=R");//>=
    Instruction.IType.COMPARISON.addInstance("<=R");//<= 

    //Logic control
    Instruction.IType.LOGICCONTROL.addInstance("JU");//JUMP UNCONDITIONAL
    Instruction.IType.LOGICCONTROL.addInstance("JL");//JUMP TO LABEL
    Instruction.IType.LOGICCONTROL.addInstance("JC");//JUMP WHEN RLO=1
    Instruction.IType.LOGICCONTROL.addInstance("JCN");//JUMP WHEN RLO=0
    Instruction.IType.LOGICCONTROL.addInstance("JCB");//JUMP WHEN RLO=1 AND SAVE RLO IN BR
    Instruction.IType.LOGICCONTROL.addInstance("JNB");//JUMP WHEN RLO=0 AND SAVE RLO IN BR
    Instruction.IType.LOGICCONTROL.addInstance("JBI");//JUMP WHEN BR=1 AND SAVE BR IN RLO
    Instruction.IType.LOGICCONTROL.addInstance("JNBI");//JUMP WHEN BR=0 AND SAVE BR IN RLO
    Instruction.IType.LOGICCONTROL.addInstance("JO");//JUMP WHEN OR=1
    Instruction.IType.LOGICCONTROL.addInstance("JOS");//JUMP WHEN STA=1
    Instruction.IType.LOGICCONTROL.addInstance("JZ");//JUMP WHEN ACCU=0
    Instruction.IType.LOGICCONTROL.addInstance("JN");//JUMP WHEN ACCU NOT=0
    Instruction.IType.LOGICCONTROL.addInstance("JP");//JUMP WHEN ACCU>0
    Instruction.IType.LOGICCONTROL.addInstance("JM");//JUMP WHEN ACCU<0
    Instruction.IType.LOGICCONTROL.addInstance("JPZ");//JUMP WHEN ACCU >= 0
    Instruction.IType.LOGICCONTROL.addInstance("JMZ");//JUMP WHEN ACCU <= 0
    Instruction.IType.LOGICCONTROL.addInstance("JUO");//JUMP WHEN ACCU=1
    
    //Integer math
    Instruction.IType.INTEGERMATH.addInstance("+I");//ACCU1+ACCU2, 32-bit (+I), Determines the sum and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("-I");//ACCU1-ACCU2, 32-bit (-I), Determines the difference between ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("*I");//ACCU1*ACCU2, 32-bit (*I), Determines the product and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("/I");//ACCU2/ACCU1 divide
    // A plain "+" stands for adding a constant, as in "+ 5".
    Instruction.IType.INTEGERMATH.addInstance("+"); //+Const, joka päättyy tyyliin xxxxI | xxxI | xxI | xI tai vain I tunnukseen   
    Instruction.IType.INTEGERMATH.addInstance("+D");//ACCU1+ACCU2, 32-bit, Determines the sum and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("-D");//ACCU1-ACCU2, 32-bit (-D), Determines the difference between ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("*D");//ACCU1*ACCU2, 32-bit (*D), Determines the product and forms the product of ACCU 2 and ACCU 1 following the rules of fixed-point arithmetic.
    Instruction.IType.INTEGERMATH.addInstance("/D");//ACCU2/ACCU1 double int divide
    Instruction.IType.INTEGERMATH.addInstance("MOD");//ACCU2/ACCU1 double int divide remainder double int
    
    //Flow control
    Instruction.IType.PROGRAMCONTROL.addInstance("BE");//BLOCK END
    Instruction.IType.PROGRAMCONTROL.addInstance("BEC");//BLOCK END IF RLO=1
    Instruction.IType.PROGRAMCONTROL.addInstance("BEU");//BLOCK END IF RLO=0
    Instruction.IType.PROGRAMCONTROL.addInstance("CALL");//CALL BLOCK
    Instruction.IType.PROGRAMCONTROL.addInstance("CC");//CALL OR JUMP CONDITIONALLY
    Instruction.IType.PROGRAMCONTROL.addInstance("UC");//CALL OR JUMP UNCONDITIONALLY
    Instruction.IType.PROGRAMCONTROL.addInstance("MCR");//IF RLO=0 OPERANDS BEFORE ) =0
    Instruction.IType.PROGRAMCONTROL.addInstance("MCR(");//NEST MACRO
    Instruction.IType.PROGRAMCONTROL.addInstance(")MCR");//END MACRO
    Instruction.IType.PROGRAMCONTROL.addInstance("MCRA");//ACTIVE MACRO
    Instruction.IType.PROGRAMCONTROL.addInstance("MCRD");//DEACTIVATE MACRO
    
    //Accumulator
    Instruction.IType.ACCUMULATOR.addInstance("TAK");//SWAP ACCU 1 AND 2
    Instruction.IType.ACCUMULATOR.addInstance("PUSH");//COPY VALUES FROM ACCU1 AND 2 TO ACCU2 AND 3
    Instruction.IType.ACCUMULATOR.addInstance("POP");//COPY VALUES FROM ACCU 4,3,2,1 TO 3,2,1,4
    Instruction.IType.ACCUMULATOR.addInstance("ENT");//ENTER ACCU 1 INTO ACCU 2,3 AND 4
    Instruction.IType.ACCUMULATOR.addInstance("LEAVE");//COPY VALUES FROM ACCU2 AND 3 TO ACCU 1 AND 2 (ACCU 3 AND 4 REMAIN UNCHANGED)
    Instruction.IType.ACCUMULATOR.addInstance("INC");//XL TO RIGHT
    Instruction.IType.ACCUMULATOR.addInstance("DEC");//XL TO LEFT    
    Instruction.IType.ACCUMULATOR.addInstance("+AR1");//ACT MPS0 AND DIF ADDR.REG1 (SDB 1-5)
    Instruction.IType.ACCUMULATOR.addInstance("+AR2");//ACT MPS0 AND DIF ADDR.REG2 (SDB 1-5)
    Instruction.IType.ACCUMULATOR.addInstance("BLD");//BLOCK LOAD STATUS NE DECODED
    Instruction.IType.ACCUMULATOR.addInstance("NOP");//NO OPERATION
    Instruction.IType.ACCUMULATOR.addInstance("CAW");//INCREMENT ACUU 1 AND 2 BY 0 TO 255 EXCEPT FOR EXTERNAL PERIPHERY READ
    Instruction.IType.ACCUMULATOR.addInstance("CAD");//INCREMENT ACUU 1 AND 2 BY 0 TO 255 EXCEPT FOR EXTERNAL PERIPHERY READ
    
    //Transfer
    Instruction.IType.TRANSFER.addInstance("T");//STORE ACCU 1 AND BR INTO MEMORY
    Instruction.IType.TRANSFER.addInstance("TAR1");//STORE ACCU 1 IN ADDR.REG1 (SDB 1-5)
    Instruction.IType.TRANSFER.addInstance("TAR2");//STORE ACCU 1 IN ADDR.REG2 (SDB 1-5)
    Instruction.IType.TRANSFER.addInstance("CAR");//STORE ACCU 1 IN EXCHANGING ADDR REG 1&2 (SDB 1-5)
    
    //Counter instructions
    Instruction.IType.COUNTER.addInstance("FR");//ENABLE COUNTER ?
    Instruction.IType.COUNTER.addInstance("L");//LOAD STARTING VALUE FROM MEMORY
    Instruction.IType.COUNTER.addInstance("LC");//LOAD BCD COUNT OF R/S/Z STARTING VALUE 
    Instruction.IType.COUNTER.addInstance("R");//RESET COUNTER
    Instruction.IType.COUNTER.addInstance("S");//SET COUNTER TO SPECIFIED VALUE
    Instruction.IType.COUNTER.addInstance("CU");//COUNT UP
    Instruction.IType.COUNTER.addInstance("CD");//COUNT DOWN
    
    //Timer instructions
    Instruction.IType.TIMER.addInstance("FR");
    Instruction.IType.TIMER.addInstance("L");
    Instruction.IType.TIMER.addInstance("LC");
    Instruction.IType.TIMER.addInstance("R");
    Instruction.IType.TIMER.addInstance("SD");//ON DELAY TIMER
    Instruction.IType.TIMER.addInstance("SE");//EXTEN PULSE TIMER
    Instruction.IType.TIMER.addInstance("SF");//OFF DELAY TIMER
    Instruction.IType.TIMER.addInstance("SP");//PULSE TIMER
    Instruction.IType.TIMER.addInstance("SS");//RETENTIVE ON DELAY TIMER
    
    //Not used instructions
    Instruction.IType.NOTUSED.addInstance("BLD");
    Instruction.IType.NOTUSED.addInstance("NOP");
    
  }


  /**
   * Loads file to program data from disk. Used for testing.
   */
  public void load() {
    //Load your program data to buffer from file or client memory
	  
	//Open a file browser
    javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
    FileFilter fFilter = new FileFilter();
    fFilter.addExtension("awl");
    fileChooser.setFileFilter(fFilter);
    
    //If user has made a valid selection
    if (fileChooser.showDialog(null, "Load") ==
        javax.swing.JFileChooser.APPROVE_OPTION) {
      
      // The buffer is emptied so that a new load does not append to the previous file's text.
      programData.setLength(0);

      File inputFile = fileChooser.getSelectedFile();
      FileInputStream fis = null;
      boolean fileLoadFailed = false;
      
      //Read the data into programData
      try {
      fis = new FileInputStream(inputFile);

      int i = 0;
      int len;
      // The file is read in chunks of up to 1024 bytes, each decoded on its own with the platform
      // charset.
      byte[] data = new byte[1024];// allocate enough memory for each read
      // read until the end of the file
      while ((len = fis.read(data)) != -1) {
        // append the information to your array buffer
    	programData.append(new String(data,0,len));
      }
        
      } catch (IOException e) {
        System.out.println("Exception reading awl file: " + e.getMessage());
        fileLoadFailed = true;
      }
      finally{
	    //Close the input stream
    	try {
          fis.close();          
        }
        catch (Exception e) {}
        
        //If there was a exception
        if(fileLoadFailed){
          return;
        }
      }
      
      // The path is stored before parsing, so it is set even if parsing fails afterwards.
      this.filePath = inputFile.getPath(); 

      //Finally parse the results
      parse();
    }

  }


  /**
   * Parses the program data from the buffer to relevant classes and fills
   * the rest available data in program.
   */
  private void parse() {
	//Sequentally parse the areas from file (data blocks, function, etc).
	int index = 0;
    
    //We go the whole buffer
    while (index < programData.length()-1) {
      int startIndex = index;
      
      print("Position: "+ index);
      print("Position: "+ (int) programData.charAt(index));
      

      //Find the next unit that begins from the index

      //************************
      //OB
      if (programData.indexOf(ORGANIZATION_BLOCK_TOKEN, index) == index) {
        // Each block must start exactly at the index, right after the line breaks that end the
        // previous block. Only '\n' and '\r' are skipped between blocks, so spaces or stray text
        // at that point match none of the tokens and are stepped over one character at a time.
        String organizationBlock = programData.substring(index,
            programData.indexOf(ORGANIZATION_BLOCK_END_TOKEN, index) +
            ORGANIZATION_BLOCK_END_TOKEN.length());
    	
        parseOB(organizationBlock);
        index = programData.indexOf(ORGANIZATION_BLOCK_END_TOKEN, index) +
            ORGANIZATION_BLOCK_END_TOKEN.length();
        while (index < programData.length() - 1 && (programData.charAt(index) == '\n' |
                 programData.charAt(index) == '\r')) {
          index++;
        }

      }

      //************************
      //Datatype (UDT)
      else if (programData.indexOf(UDT_TOKEN, index) == index) {
        // Unlike the other blocks, the UDT text passed on stops before END_TYPE rather than
        // including it. The index below still skips past the end token.
        parseUDT(programData.substring(index,
                                       programData.indexOf(UDT_END_TOKEN,
            index)));
        index = programData.indexOf(UDT_END_TOKEN, index) + UDT_END_TOKEN.length();
        while (index < programData.length() - 1 && (programData.charAt(index) == '\n' |
                 programData.charAt(index) == '\r')) {
          index++;
        }
      }

      //************************
      //FB
      if (programData.indexOf(FUNCTION_BLOCK_TOKEN, index) == index) {
        // This starts a second if-chain rather than continuing the else-chain above. After an OB
        // or UDT has been consumed, the same pass of the loop can go straight on to an FB, FC or
        // DB at the new index.
        parseFB(programData.substring(index,
                                      programData.indexOf(FUNCTION_BLOCK_END_TOKEN,
            index) + FUNCTION_BLOCK_END_TOKEN.length()));
        index = programData.indexOf(FUNCTION_BLOCK_END_TOKEN, index) +
            FUNCTION_BLOCK_END_TOKEN.length();
        while (index < programData.length() - 1 && (programData.charAt(index) == '\n' |
                 programData.charAt(index) == '\r')) {
          index++;
        }
      }

      //************************
      //FC
      else if (programData.indexOf(FUNCTION_TOKEN, index) == index) {
        // FUNCTION is a prefix of FUNCTION_BLOCK, so this test must stay behind the FUNCTION_BLOCK
        // test above. Otherwise a function block would be cut at the first END_FUNCTION and parsed
        // as a function.
        parseFC(programData.substring(index,
                                      programData.indexOf(FUNCTION_END_TOKEN,
            index) + FUNCTION_END_TOKEN.length()));
        index = programData.indexOf(FUNCTION_END_TOKEN, index) +
            FUNCTION_END_TOKEN.length();
        while (index < programData.length() - 1 && (programData.charAt(index) == '\n' |
                 programData.charAt(index) == '\r')) {
          index++;
        }
      }

      //************************
      //DB
      else if (programData.indexOf(DATA_BLOCK_TOKEN, index) == index) {
        parseDB(programData.substring(index,
                                      programData.indexOf(DATA_BLOCK_END_TOKEN,
            index) + DATA_BLOCK_END_TOKEN.length()));
        index = programData.indexOf(DATA_BLOCK_END_TOKEN, index) +
            DATA_BLOCK_END_TOKEN.length();
        while (index < programData.length() - 1 && (programData.charAt(index) == '\n' |
                 programData.charAt(index) == '\r')) {
          index++;
        }
      }

      if (index == startIndex) {
        index++;
      }
    }
  }


  /**
   * Parses the block header data, eg. title, version etc.
   * @param block Block that receives the header data
   * @param blockData String that is parsed
   */
  private void parseBlockData(Block block, String blockData) {
    int index = 0;

    String[] lines = getLines(blockData);

    //Get the return type and blockname
    String type = null;
    //If there is no colon the line must be:
    //DATA_BLOCK VAR1  ; Here the type is inside the ""
    if (lines[index].indexOf(COLON_TOKEN) != -1) {
      type = parseValue(lines[index], " ", COLON_TOKEN);
      block.setReturnType(parseValue(lines[index], COLON_TOKEN, null));
      block.setName(type);
    }
    else{
      type = parseValue(lines[index], " ", null);
    }
    // Quotes are stripped so that declaration types compare equal to unquoted type names in
    // isComplexType and getComplexVar.
    type = type.replaceAll("\"", "");
    print("TYPE: " + type);
    //Block declaration type 
    block.setDeclarationType(type);
    
    index++;
    
    //Title
    if (lines[index].indexOf(TITLE_TOKEN) == 0) {
      block.setTitle(parseValue(lines[index], "=", null));
      index++;
    }

    //Comments
    while (lines[index].indexOf(COMMENT_TOKEN) == 0) {
      block.setComments(block.getComments() + "\n" + lines[index]);
      index++;
    }

    //Protection
    if (lines[index].indexOf(KNOW_HOW_TOKEN) == 0) {
      index++;
    }

    //Author
    if (lines[index].indexOf(AUTHOR_TOKEN) == 0) {
      block.setAuthor(parseValue(lines[index], COLON_TOKEN, null));
      index++;
    }

    //Family
    if (lines[index].indexOf(FAMILY_TOKEN) == 0) {
      block.setFamily(parseValue(lines[index], COLON_TOKEN, null));
      index++;
    }

    //Name
    if (lines[index].indexOf(NAME_TOKEN) == 0) {
      // A NAME line overrides the name taken from the first line.
      block.setName(parseValue(lines[index], COLON_TOKEN, null));
      index++;
    }

    //Version
    if (lines[index].indexOf(VERSION_TOKEN) == 0) {
      block.setVersion(parseValue(lines[index], COLON_TOKEN, null));
      index++;
    }

    //Code version
    if (lines[index].indexOf(CODE_VERSION1_TOKEN) == 0) {
      block.setCodeVersion(true);
      index++;
    }

    //Unlinked
    if (lines[index].indexOf(UNLINKED_TOKEN) == 0) {
      block.setUnlinked(true);
      index++;
    }

    //Read only
    if (lines[index].indexOf(READ_ONLY_TOKEN) == 0) {
      block.setReadOnly(true);
      index++;
    }
  }


  /**
   * Parses an Organization Block
   * @param orgBlockData String that is the textual data of the block
   */
  private void parseOB(String orgBlockData) {

    OrganizationBlock ob = new OrganizationBlock(this);

    //Parse the bock header
    parseBlockData(ob, orgBlockData);
    int index = -1;
    int oldIndex = -1;

    //Loop through the block BODY and divide it to:
    //-Var
    //-Networks

    //Input vars
    if ( (index = orgBlockData.indexOf(VAR_INPUT_TOKEN)) != -1) {
      String varString = orgBlockData.substring(index +
                                                VAR_INPUT_TOKEN.length(),
                                                orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_INPUT_TOKEN.length()));
      parseVars(ob, varString, VAR_INPUT_TOKEN);
      oldIndex = orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_INPUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    // This resets a failed search (-1) back to the end of the last found section, so the next
    // section can still be found when one is missing.
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Outputs
    if ( (index = orgBlockData.indexOf(VAR_OUTPUT_TOKEN, index)) != -1) {
      String varString = orgBlockData.substring(index +
                                                VAR_OUTPUT_TOKEN.length(),
                                                orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_OUTPUT_TOKEN.length()));
      parseVars(ob, varString, VAR_OUTPUT_TOKEN);
      oldIndex = orgBlockData.indexOf(VAR_END_TOKEN,
                               index + VAR_OUTPUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //In out
    if ( (index = orgBlockData.indexOf(VAR_IN_OUT_TOKEN, index)) != -1) {
      String varString = orgBlockData.substring(index +
                                                VAR_IN_OUT_TOKEN.length(),
                                                orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_IN_OUT_TOKEN.length()));
      parseVars(ob, varString, VAR_IN_OUT_TOKEN);
      oldIndex = orgBlockData.indexOf(VAR_END_TOKEN,
                               index + VAR_IN_OUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //General var
    if ( (index = orgBlockData.indexOf(VAR_TOKEN, index)) != -1 &&
        index != orgBlockData.indexOf(VAR_TEMP_TOKEN, index) &&
        index != orgBlockData.indexOf(VAR_END_TOKEN, index)) {
      String varString = orgBlockData.substring(index + VAR_TOKEN.length(),
                                                orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_TOKEN.length()));
      parseVars(ob, varString, VAR_TOKEN);
      oldIndex = orgBlockData.indexOf(VAR_END_TOKEN,
          index + VAR_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Temp
    if ( (index = orgBlockData.indexOf(VAR_TEMP_TOKEN, index)) != -1) {
      String varString = orgBlockData.substring(index + VAR_TEMP_TOKEN.length(),
                                                orgBlockData.indexOf(VAR_END_TOKEN,
                                                index + VAR_TEMP_TOKEN.length()));
      parseVars(ob, varString, VAR_TEMP_TOKEN);
      oldIndex = orgBlockData.indexOf(VAR_END_TOKEN,
                               index + VAR_TEMP_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Begin
    if ( (index = orgBlockData.indexOf(BEGIN_TOKEN, index)) != -1) {
      // The networks run from the first BEGIN in the block to the block end token. The search
      // index above only decides whether BEGIN exists after the var sections.
      int beginIndex = orgBlockData.indexOf(BEGIN_TOKEN);
      int endIndex = orgBlockData.indexOf(ORGANIZATION_BLOCK_END_TOKEN);

      //Parse the networks in between BEGIN and the block end
      parseNetworks(ob, orgBlockData.substring(beginIndex + BEGIN_TOKEN.length(),
          endIndex));
    }

    //Add the organization block to our program
    blocks.add(ob);
  }


  /**
   * Parses a function block.
   * @param blockData String that is the textual data of the block
   */
  private void parseFB(String blockData) {

    FunctionBlock fb = new FunctionBlock(this);

    //Parse the bock header
    parseBlockData(fb, blockData);
    int index = -1;
    int oldIndex = -1;

    //Loop through the block BODY and divide it to:
    //-Var
    //-Networks

    //Input vars
    if ( (index = blockData.indexOf(VAR_INPUT_TOKEN)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_INPUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_INPUT_TOKEN.length()));
      parseVars(fb, varString, VAR_INPUT_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_INPUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Outputs
    if ( (index = blockData.indexOf(VAR_OUTPUT_TOKEN, index)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_OUTPUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_OUTPUT_TOKEN.length()));
      parseVars(fb, varString, VAR_OUTPUT_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_OUTPUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //In out
    if ( (index = blockData.indexOf(VAR_IN_OUT_TOKEN, index)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_IN_OUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_IN_OUT_TOKEN.length()));
      parseVars(fb, varString, VAR_IN_OUT_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_IN_OUT_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //General var
    if ( (index = blockData.indexOf(VAR_TOKEN, index)) != -1 &&
        index != blockData.indexOf(VAR_TEMP_TOKEN, index) &&
        index != blockData.indexOf(VAR_END_TOKEN, index)) {
      String varString = blockData.substring(index + VAR_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_TOKEN.length()));
      parseVars(fb, varString, VAR_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Temp
    if ( (index = blockData.indexOf(VAR_TEMP_TOKEN, index)) != -1) {
      String varString = blockData.substring(index + VAR_TEMP_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
                                             index + VAR_TEMP_TOKEN.length()));
      parseVars(fb, varString, VAR_TEMP_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_TEMP_TOKEN.length()) +
          VAR_END_TOKEN.length();
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Begin
    if ( (index = blockData.indexOf(BEGIN_TOKEN, index)) != -1) {
      int beginIndex = blockData.indexOf(BEGIN_TOKEN);
      // END_FUNCTION is a prefix of END_FUNCTION_BLOCK, so this search finds the end of the
      // function block.
      int endIndex = blockData.indexOf(FUNCTION_END_TOKEN);

      //Parse the networks in between BEGIN and the block end
      parseNetworks(fb,
                    blockData.substring(beginIndex + BEGIN_TOKEN.length(),
                                        endIndex));
    }

    //Add the function block to our program
    blocks.add(fb);
  }


  /**
   * Parses a function.
   * @param blockData String that is the textual data of the function
   */
  private void parseFC(String blockData) {

    Function function = new Function(this);
    parseBlockData(function, blockData);
    int index = -1;
    int oldIndex = -1;

    //Loop through the block BODY and divide it to:
    //-Var
    //-Networks

    //Input vars
    if ( (index = blockData.indexOf(VAR_INPUT_TOKEN)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_INPUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_INPUT_TOKEN.length()));
      parseVars(function, varString, VAR_INPUT_TOKEN);
      // Here the search resumes at the END_VAR itself rather than after it, unlike parseOB and
      // parseFB. Functions also have no plain VAR section step.
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_INPUT_TOKEN.length());
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Outputs
    if ( (index = blockData.indexOf(VAR_OUTPUT_TOKEN, index)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_OUTPUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_OUTPUT_TOKEN.length()));
      parseVars(function, varString, VAR_OUTPUT_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_OUTPUT_TOKEN.length());
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //In out
    if ( (index = blockData.indexOf(VAR_IN_OUT_TOKEN, index)) != -1) {
      String varString = blockData.substring(index +
                                             VAR_IN_OUT_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
          index + VAR_IN_OUT_TOKEN.length()));
      parseVars(function, varString, VAR_IN_OUT_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_IN_OUT_TOKEN.length());
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Temp
    if ( (index = blockData.indexOf(VAR_TEMP_TOKEN, index)) != -1) {
      String varString = blockData.substring(index + VAR_TEMP_TOKEN.length(),
                                             blockData.indexOf(VAR_END_TOKEN,
                                             index + VAR_TEMP_TOKEN.length()));
      parseVars(function, varString, VAR_TEMP_TOKEN);
      oldIndex = blockData.indexOf(VAR_END_TOKEN,
                            index + VAR_TEMP_TOKEN.length());
      index = oldIndex;
    }
    if (index == -1) {
      if (oldIndex == -1) {
        index = 0;
      }
      else {
        index = oldIndex;
      }
    }
    //Begin
    if ( (index = blockData.indexOf(BEGIN_TOKEN, index)) != -1) {
      int beginIndex = blockData.indexOf(BEGIN_TOKEN);
      int endIndex = blockData.indexOf(FUNCTION_END_TOKEN);

      //Parse the networks in between BEGIN and the function end
      parseNetworks(function, blockData.substring(beginIndex +
                                                  BEGIN_TOKEN.length(),
                                                  endIndex));
    }

    //Add the function to our program
    blocks.add(function);
  }


  /**
   * Parse the networks from a block
   * @param b block
   * @param networkString String
   */
  private void parseNetworks(Block b, String networkString) {

    //Start iterating the string to find the network tokens
    int index = 0;
    int startIndex = 0;
    int endIndex = 0;
    int oldIndex = 0;

    //Read the whole string
    Vector<String> networks = new Vector<String>();
    // Text before the first NETWORK is dropped, and each part excludes the NETWORK word itself.
    // For example, "NETWORK a NETWORK b" gives " a " and " b".
    while ( (index = networkString.indexOf(NETWORK_TOKEN, oldIndex)) != -1) {
      startIndex = index;
      endIndex = networkString.indexOf(NETWORK_TOKEN,
                                       startIndex + NETWORK_TOKEN.length());
      if (endIndex == -1) {
        networks.add(networkString.substring(startIndex + NETWORK_TOKEN.length(),
            networkString.length()));
        break;
      }
      else {
        networks.add(networkString.substring(startIndex + NETWORK_TOKEN.length(),
            endIndex));
      }
      oldIndex = endIndex;
    }

    //Iterate the networks from the string to create real networks
    for (String s : networks) {
      Network n = parseNetwork(b, s);
      // Only OB, FC and FB blocks keep the parsed networks; for any other block type they are
      // discarded.
      if (b instanceof OrganizationBlock) {
        ((OrganizationBlock) b).addNetwork(n);
      }
      else if (b instanceof fi.dalviria.pe.movida.siemens.awl.Function) {
        ((Function) b).addNetwork(n);
      }
      else if (b instanceof FunctionBlock) {
        ((FunctionBlock) b).addNetwork(n);

      }

    }

  }


  /**
   * Parses one network. The string contains the network data following
   * a NETWORK token
   * @param block Block that owns the network
   * @param networkString String
   */
  private Network parseNetwork(Block block, String networkString) {

    Network n = new Network(block);

    //Start iterating the string to find the network elements
    int index = 0;

    String[] lines = getLines(networkString);

    //Iterate all the lines in a network
    String codeline;
    //Title
    if (lines[index].indexOf(TITLE_TOKEN) == 0) {
      n.setTitle(parseValue(lines[index], "=", null));
      index++;
    }
    //Comments
    while (index < lines.length && lines[index].indexOf(COMMENT_TOKEN) == 0) {
      n.setComment(n.getComment() + "\n" + lines[index]);
      index++;
    }
    
    //All the rest is code
    for (int i = index; i < lines.length; i++) {
      codeline = lines[i].trim();
      // Code lines are joined with '\n' in their original order, leaving out lines that are blank
      // after trimming.
      if ("".equals(codeline)) {
        continue;
      }
      if (n.getCode() == null) {
        n.setCode(codeline);
      }
      else {
        n.setCode(n.getCode().concat("\n").concat(codeline));
      }
    }

    //Form the code lines of the network
    n.formCodeLines();

    return n;

  }


  /**
   * Parses a string read from program data, the vars are defined to
   * correct section
   * @param b Block that receives the vars
   * @param strVars String with the var declarations
   * @param sectionType String naming the var section
   */
  private void parseVars(Block b, String strVars, String sectionType) {

    //Extract the var information from a string
    String[] lines = getLines(strVars);
    //Common for all
    String varName;
    String varType;
    String comments;
    String declarationType;

    //Remove the possible "" from the decl type
    sectionType = sectionType.replaceAll("\"", "");

    //We have a var section and vars, parse the vars
    for (String str : lines) {
      // Lines without a colon are skipped, and the type ends at the first ';' after the colon. A
      // trailing // comment becomes the variable's comment, or null if there is none.
      if (str.indexOf(COLON_TOKEN) == -1) {
        continue;
      }
      varName = str.substring(0, str.indexOf(COLON_TOKEN)).trim();
      //If the row is a comment row then continue
      if (varName.indexOf(COMMENT_TOKEN) == 0) {
        continue;
      }
      declarationType = sectionType;

      varType = parseValue(str, COLON_TOKEN, SEMICOLON_TOKEN).
          replaceAll("\"", "");
      comments = parseValue(str, COMMENT_TOKEN, null);

      // A complex type gets a ComplexVar so that it can hold members, but here its members are not
      // filled in.
      if (isComplexType(varType)) {
        ComplexVar cv = new ComplexVar();
        cv.setName(varName);
        cv.setType(varType);
        cv.setComment(comments);
        cv.setDeclarationType(declarationType);
        b.addVar(cv);
      }
      else {
        Var v = new Var();
        v.setName(varName);
        v.setType(varType);
        v.setComment(comments);
        v.setDeclarationType(declarationType);
        b.addVar(v);
      }

    }
  }


  /**
   * Parses a user defined type
   * @param UDTData String that is the textual data of the block
   */
  private void parseUDT(String UDTData) {

    UDT udt = new UDT(this);

    //Parse the bock header
    parseBlockData(udt, UDTData);
    int index = -1;

    //Loop through the block BODY and divide it to:
    //-Sturct data area

    if (UDTData.indexOf(STRUCT_TOKEN) != -1) {
      index = UDTData.indexOf(STRUCT_TOKEN);
      //Find the end of struct
      int endIndex = UDTData.indexOf(STRUCT_END_TOKEN);
      //Parse the struct in between STRUCT and END_STRUCT
      parseSturct(udt,
                  UDTData.substring(index + STRUCT_TOKEN.length(),
                                    endIndex));
    }

    //Add the user defined type to our program
    blocks.add(udt);

  }


  /**
   * Parse the data block
   * @param strDB String
   */
  private void parseDB(String strDB) {

    DataBlock db = new DataBlock(this);

    //Parse the bock header
    parseBlockData(db, strDB);
    int index = -1;

    //Loop through the block BODY and divide it to:
    //-Sturct data area

    if (strDB.indexOf(STRUCT_TOKEN) != -1) {
      index = strDB.indexOf(STRUCT_TOKEN);
      //Find the end of struct
      int endIndex = strDB.indexOf(STRUCT_END_TOKEN);
      //Parse the struct in between STRUCT and END_STRUCT
      parseSturct(db, strDB.substring(index + STRUCT_TOKEN.length(), endIndex));
    }

    //After the STRUCT section, there may be a BEGIN token. And
    // the rest are assignments so that the
    //initial values for the data block are set
    if (strDB.indexOf(BEGIN_TOKEN) != -1) {
      index = strDB.indexOf(BEGIN_TOKEN);
      int endIndex = strDB.indexOf(DATA_BLOCK_END_TOKEN);
      //Parse the assignments in between BEGIN and the block end
      parseInitialValues(db, strDB.substring(index + BEGIN_TOKEN.length(),
                                             endIndex));
    }

    print(db.toString());

    //Add the data block to our program
    blocks.add(db);

  }


  /**
   * Parses the initial values from a data block.
   * @param db DataBlock
   * @param assignmentString String
   */
  private void parseInitialValues(DataBlock db, String assignmentString) {

    //Change the variables values to match the assigned ones.
    //Split the string to lines
    String[] lines = getLines(assignmentString);

    String varPath;
    Var v = null;

    //Iterate the strings and change the variable values
    for (String str : lines) {
      //If the row contains a comment just skip
      varPath = str.substring(0, str.indexOf(ASSIGNMENT_TOKEN)).trim();
      if (varPath.indexOf(COMMENT_TOKEN) == 0) {
        continue;
      }
      v = null;
      //The first part of the assignment should be a known variable
      //Check if it contains compex type prefix
      if (varPath.indexOf(DOT_TOKEN) != -1) {
        //Split the pointer to tokens
        String[] tokens = varPath.split("[" + DOT_TOKEN + "]");

        //The first prefix may be in "abs" form so search in a loop
        for (Var vv : ((ComplexVar) db.getVars().get(0)).getVars()) {
          if (varPath.startsWith(vv.getName() + DOT_TOKEN) || varPath.startsWith(vv.getName() + LEFT_ARRAY_BRACE_TOKEN)) {
            v = vv;
            break;
          }
        }
        ComplexVar cv = (ComplexVar) v;
        //If the previous was a comlpex var iterate that
        for (String s : tokens) {
          if (!s.equals("")) {
            for (int i = 0; i < cv.getVars().size(); i++) {
              if ( ( cv.getVars().get(i)).getName().equals(s)) {
                v = cv.getVars().get(i);
                break;
              }
            }
            //If the current element was a complex var again, store it
            if (v instanceof ComplexVar) {
              cv = (ComplexVar) v;
            }
            else {
              break;
            }
          }

        }
      }
      else {
        // A path without a dot is compared with the block's top-level variables, which hold
        // the STRUCT wrapper, and then with the first-level variables inside the wrapper.
        for (Var vv : db.getVars()) {
          if (vv.getName().equals(varPath)) {
            v = vv;
            break;
          }
        }
        if (v == null && !db.getVars().isEmpty()) {
          for (Var vv : ((ComplexVar) db.getVars().get(0)).getVars()) {
            if (vv.getName().equals(varPath)) {
              v = vv;
              break;
            }
          }
        }
      }

      if (v != null) {
        //Set the initial value
        v.setValue(parseValue(str, ASSIGNMENT_TOKEN, SEMICOLON_TOKEN));
      }
      else {
        print("Variable not found: " + varPath);
      }

    }

  }


  /**
   * Parses the structure data
   * @param block Block
   * @param sturctString String
   */
  private void parseSturct(Block block, String sturctString) {

    //Split to lines
    String[] lines = getLines(sturctString);

    //Find the top level variables. Store them in memory.
    //Create the rest of the data structure in assign values
    String varName;
    String varType;
    ComplexVar parentVar = new ComplexVar();

    //Add an own STRUCT variable to the block
    parentVar.setType(block.getDeclarationType());
    parentVar.setName("STRUCT");

    // The wrapper "STRUCT" variable is added as the block's first variable. getComplexVar and
    // parseInitialValues read it back through getVars().get(0).
    block.addVar(parentVar);

    //Parse the first level of struct
    for (String str : lines) {
      // Only the first level of the struct is read here. Every line must contain a colon, and
      // comment lines are recognised by the part before the colon starting with //.
      varName = str.substring(0, str.indexOf(COLON_TOKEN)).trim();
      if (varName.indexOf(COMMENT_TOKEN) == 0) {
        continue;
      }
      varType = parseValue(str, COLON_TOKEN, SEMICOLON_TOKEN).
          replaceAll("\"", "");

      //If the variable type is not complex, store it directly as a variable
      if (!isComplexType(varType)) {
        Var v = new Var();
        v.setName(varName);
        v.setType(varType);
        parentVar.addVar(v);
        v.setComment(parseValue(str, COMMENT_TOKEN, null));
      }
      else {
        //Parse it as complex var
        ComplexVar cvar = new ComplexVar();
        cvar.setName(varName);
        //Parse it's definition from the complex string
        parseComplexVar(cvar, str);
        parentVar.addVar(cvar);
        cvar.setComment(parseValue(str, COMMENT_TOKEN, null));
      }

    } //endfor

  }


  /**
   * Parse the definition of a complex var
   * @param cv ComplexVar to fill
   * @param define String with the var declaration
   */
  private void parseComplexVar(ComplexVar cv, String define) {

    //Complex variable the define may contain a repetition of nested array. Create it.
    String varType = parseValue(define, COLON_TOKEN, SEMICOLON_TOKEN).
        replaceAll("\"", "");
    // Only ARRAY types get member variables here; STRING and DATE_AND_TIME variables are left
    // without members.
    if (varType.indexOf(ARRAY_TYPE_TOKEN) != -1) {
      cv.setType(ARRAY_TYPE_TOKEN);
      //Parse the type from string
      String type = parseValue(define, OF_TOKEN, SEMICOLON_TOKEN).replaceAll(
          "\"", "");
      // The text between '[' and ']' is split on commas into one range per dimension. For example,
      // "ARRAY [1..3, 0..1] OF INT" gives the ranges "1..3" and " 0..1" with element type INT.
      String[] lengths = parseValue(define, LEFT_ARRAY_BRACE_TOKEN,
                                    RIGHT_ARRAY_BRACE_TOKEN).split(COMMA_TOKEN);
      //Trim the whitspace from begin and end
      for (String s : lengths) {
        s.trim();
      }

      //Get the begin and end of each array length, put them to a dynamic array
      //[0,] = first range
      //[1,] = second range
      //and so on..
      int[][] arrayLength = new int[lengths.length][2];
      for (int i = 0; i < lengths.length; i++) {
        String s = lengths[i];
        String[] l = s.split(ARRAY_INDEX_SEPARATOR_TOKEN);
        //Trim spaces from the beginning and end of the results
        for (int j = 0; j < l.length; j++) {
          l[j] = l[j].trim();
        }
        // The regex "[..]" is a character class matching a single '.', so "1..3" splits into "1",
        // "" and "3". The empty middle pieces are skipped to reach the upper bound. For example, "
        // 0 .. 7" trims to the bounds 0 and 7.
        arrayLength[i][0] = Integer.parseInt(l[0]);
        int n = 1;
        while (l[n].equals("")) {
          n++;
        }
        //The range bounds are inclusive
        arrayLength[i][1] = Integer.parseInt(l[n]);
      }
      
      //Get the expanded variable names by dimensionality
      String varName = cv.getName();
      Vector<String> names = new Vector<String>();
      // The number of names is the product of the range sizes. For example, [1..2,0..1] gives four
      // names: x[1,0], x[1,1], x[2,0] and x[2,1].
      createArrayVarNames(varName, arrayLength, 0, names);
      
      //Create the vars based on names
      for (String s : names) {
        //If the array is made from complex type
        if (isComplexType(type) && getComplexVar(type) != null) {
          // An array of a user type gets one deep copy of that type's STRUCT variable per element.
          // This way the elements do not share their member variables or values.
          ComplexVar cvn = getComplexVar(type);
          //Make a deep copy of the var
          cvn = ComplexVar.copy(cvn);
          cvn.setName(s);
          //DISKUSSIOTA ONKO TALLAINSTANSSI MALLIN MUKAINEN VAR??
          cv.addVar(cvn);
        }
        else {
          Var v = new Var();
          v.setName(s);
          v.setType(type);
          cv.addVar(v);
        }
      }
    } //endif array

    else if (varType.indexOf(STRING_TYPE_TOKEN) != -1) {
      //DEAL with strings later

    }
    else if (varType.indexOf(DATE_AND_TIME_TYPE_TOKEN) != -1) {

    }
    else {

    }

  }


  /**
   * Creates a vector of variable names based on the given parameters.
   * <pre>
   *  This is a helper method for parseComplexVar.
   *  It creates a vector that contains all the members
   *  of an array based on the base name and the index ranges.
   *  First round combines the base name with each index of the
   *  first range, the following rounds append the indexes of
   *  the next ranges.
   *  For example:
   *  ARRAY [0..1,0..0] OF
   *  1st round, base name = x, treelevel = 0
   *  [0] = x[0
   *  [1] = x[1
   *  2nd round, treelevel = 1
   *  [0] = x[0,0
   *  [1] = x[1,0
   *  last round, adding the closing brace
   *  [0] = x[0,0]
   *  [1] = x[1,0]
   * </pre>
   *Assumes: matrices[i][0] <= matrices[i][1]
   * @param baseName String
   * @param matrices Matrix with dimension definitions
   * @param treeLevel int indicating the par in tree structure. Should be passed 0
   * @param out Vector to return the results
   */
  private void createArrayVarNames(String baseName, int[][] matrices,
                                   int treeLevel, Vector<String> out) {

    //If it is the first level
    if (treeLevel == 0) {
      //Start the names from the first dimension
      out.removeAllElements();

      // The first level builds the open names from the first range. For example, base x with 0..2
      // gives x[0, x[1 and x[2. The vector is cleared first, so anything passed in is discarded.
      for (int i = matrices[treeLevel][0]; i <= matrices[treeLevel][1]; i++) {
        out.add(baseName + LEFT_ARRAY_BRACE_TOKEN + Integer.toString(i));
      }
    }
    //If we are in the middle of tree structure
    else if (treeLevel > 0 && treeLevel <= matrices.length - 1) {
      //Get the accumulated values of each branch and concatenate them
      //with the previous branches
      Vector<String> vector = new Vector<String>();

      // Every name built so far is extended by every index of this level. The names keep row-major
      // order, with the last dimension varying fastest.
      for (String s : out) {
        for (int i = matrices[treeLevel][0]; i <= matrices[treeLevel][1]; i++) {
          vector.add(s + COMMA_TOKEN + Integer.toString(i));
        }
      }
      out.removeAllElements();
      out.addAll(vector);
    }

    //If this was not the last round
    if (treeLevel < matrices.length - 1) {
      treeLevel++;
      createArrayVarNames(baseName, matrices, treeLevel, out);
    }
    //If this was the last round, then every branch needs it's closure
    else if (treeLevel == matrices.length - 1) {
      for (int i = 0; i < out.size(); i++) {
        out.set(i, out.elementAt(i).concat(RIGHT_ARRAY_BRACE_TOKEN));
      }
      return;
    }
  }


  /**
   * Check whether the var is complex var or plain bit, int, etc ...
   * @param varString String that contains bit, int, array[x..y,z..w,..] of
   * @return boolean
   */
  private boolean isComplexType(String varString) {

    //Our primitive types are ARRAY and all the custom user defined types
    if (varString.indexOf(ARRAY_TYPE_TOKEN) != -1) {
      return true;
    }

    //String is a complex type
    else if (varString.indexOf(STRING_TYPE_TOKEN) != -1) {
      return true;
    }
    //DATE_AND_TIME is a complex type
    else if (varString.indexOf(DATE_AND_TIME_TYPE_TOKEN) != -1) {
      return true;
    }
    else {
      // Besides ARRAY, STRING and DATE_AND_TIME, which match as substrings anywhere in the type
      // text, a type counts as complex only if an already parsed block has that declaration type.
      // User types therefore have to appear in the file before their first use.
      for (Block b : blocks) {
        if (varString.equals(b.getDeclarationType())) {
          return true;
        }
      }
      return false;
    }
  }


  /**
   * Helper method that searches for a the complex var based on name
   * @param varName String
   * @return ComplexVar matching the block name
   */
  private ComplexVar getComplexVar(String varName) {

    //Check match in our block names
    for (Block b : blocks) {
      // Before returning, the block's STRUCT wrapper is renamed to the type name, so copies made
      // from it carry the type name until they are renamed. This returns null when no block has
      // the declaration type.
      if (varName.equals(b.getDeclarationType())) {
        //The first var in Datblock or UDT is always in a complex var
        b.getVars().get(0).setName(
            ((UDT) b).getDeclarationType());
        return (ComplexVar) b.getVars().get(0);
      }
    }

    return null;
  }

  
  /**
   * Check if the given operand is present in our blocks as a
   * variable
   * @param op variable to find
   * @return boolean
   */
  protected boolean isProgramBlockVar(String op) {
    
    //Split the operand to prefix
    //Check if a matching prefix can be found
    //If yes then return true else return false 
	if(op.indexOf(DOT_TOKEN) != -1){
      op = op.substring(0,op.indexOf(DOT_TOKEN));
	}
	
	//Check if the operand is in one of our blocks as a field / variable
	for(Block b : blocks){
	  if(b.hasVariable(op)){
		//return the matching result
		return true;
	  }
	}
	return false;
  }
  
  
  /**
   * Check whether the given operand matches any data block name
   * @param op String
   * @return boolean
   */
  protected boolean isBlockName(String op) {
	 
	//Check if the operand has the prefix or suffix characters " (a quote)
	if(op.startsWith("\"") && op.endsWith("\"") && op.length()>2){
	  op = op.substring(1,op.length()-1);	  
	}
	
	//Check if a matching block name can be found
	for(Block b : blocks){
	  if(op.equals(b.getDeclarationType())){
		return true;
	  }
	}
	  
    return false;
  }
  
  
  /**
   * Method parses an element from data stream.
   * @param srcStr String to search from
   * @param from Token used for start, a space if null
   * @param to Token to stop, the end of string if null
   * @return String between from..to if there is one else NULL
   */
  private String parseValue(String srcStr, String from, String to) {

    // Worked example: parseValue("X : INT ; // c", ":", ";") returns "INT". With from null the
    // value starts after the first space. The result is null when from is absent. When to is
    // given, it must occur after from, or substring is called with -1 and throws.
    srcStr = srcStr.trim();
    if (from == null) {
      from = " ";
    }
    if (srcStr.indexOf(from) == -1) {
      return null;
    }
    srcStr = srcStr.substring(srcStr.indexOf(from) + from.length()).trim();
    if (to != null) {
      srcStr = srcStr.substring(0, srcStr.indexOf(to));

    }
    return srcStr.trim();
  }


  /** 
   * Splits the input to trimmed, non empty lines
   * @param input String to split
   * @return the non empty lines
   */
  private String[] getLines(String input){
    // Lines are compacted in place into the split array and then copied to an exact-size array.
    // For example, "a\r\n\r\n b" gives {"a", "b"}. Removing '\r' lets CRLF files parse the same
    // way as LF files.
    String[] lines = input.split("\n");
    int i = 0;
    for(String s : lines){
      s = s.replaceAll("\r","").trim();
      if(!s.equals("")){
        lines[i++] = s;
      }
    }
    //Get the non empty elements
    String[] ls = new String[i];
    System.arraycopy(lines, 0, ls, 0, i);
   
    return ls;
  }
  
  
  public Collection<Block> getBlocks() {
    return blocks;
  }


  /**
   * Add a newly created block to program
   * @param b Block to add
   */
  public void addBlock(Block b) {
    // A block equal to one already held is not added a second time.
    if (!blocks.contains(b)) {
      blocks.add(b);
    }
  }


  /**
   * Remove a block from program
   * @param b Block
   */
  public void removeBlock(Block b) {
    blocks.remove(b);
  }


  public static void main(String[] args) {

    //Test method for loading the program
    Program program = new Program();
    program.load();
  }


  public static void print(String out) {
    // Each message is prefixed with "AWL:" and the current date and time.
    System.out.println("AWL: [" + (new Date()) + "] " + out);
  }


  public String toString() {
    return "AWL Program";
  }

  
  //Drawable interface implementation
  private int height;
  private int width;
  
  public int getHeight() {
    return height;
  }

  
  public int getWidth() {
    return width;
  }

  
  public void draw(Graphics g, int x, int y) {
    // The graphics origin is shifted by the difference from the last stored position, which
    // draw(Graphics) then resets to 10,10. The translation is left in place on g.
    g.translate(x-this.x, y-this.y);
    draw(g);
  }

  private int x;
  private int y;
  
  public boolean hasXY(int x, int y) {
    // Both edges are inclusive, so a point on the border counts as inside.
    if ( (x >= this.x) && (x <= (this.x + this.width)) &&
        (y >= this.y) && (y <= (this.y + this.height))) {
      return true;
    }
    return false;
  }

  
  public int getX() {
    return x;
  }

  
  public int getY() {
    return y;
  }

  
  public void setWidth(int newWidth) {
    width = newWidth;
  }

  
  public void setHeight(int newHeight) {
    height = newHeight;
  }

  
  public Dimension getDimension() {
    return new Dimension(width, height);
  }

  
  public void moveXY(int newX, int newY) {
   
  }

  
  //Local variables for drawing
  private static Color c1 = new Color(0xFF, 0xFF, 0xCC);
  private static Color c2 = new Color(0xCC, 0xFF, 0xFF);

  /**
   * Each block is drawn as one box, one text line per line of its toString, with the fill
   * alternating between c1 and c2. For example, with a font height of 12 and three lines, h is 14
   * and the box is 56 high.
   */
  public void draw(Graphics g) {
    
    //Drawable header
    x = 10;
    y = 10;
    height = 0;
    width = 0;
     
    // Calculate dimension
    int margin = 2;
    String[] l;
    int maxLText = 0;
    String s;
    int wThisText;
    int h;

    Color currentBColor = c1;
    Color old = null;
    int textX = x;
    int textY;
    for(Block b : blocks){

      h = g.getFontMetrics().getHeight()+margin;
      textY = h;
      maxLText = h;
      l = getLines(b.toString());
      for (String line : l) {
        maxLText = maxLText+h;    
        s = line;
        wThisText = g.getFontMetrics().stringWidth(s);
        // The width is the widest line seen so far across all blocks plus the margin, so earlier
        // boxes can be drawn narrower than later ones.
        if (wThisText > width) {
          width = wThisText+margin;
        }
      }

      // draw a rectangle
      g.drawRect(x, y+height, width, maxLText);
      old = g.getColor();
      g.setColor(currentBColor);
      // udate base color
      g.fillRect(x+1, y+height+1, width-2, maxLText-2);
      if (currentBColor.equals(c1)) {
        currentBColor = c2;
      }
      else {
        currentBColor = c1;
      }
      g.setColor(old);
      // draw text
      for (String line : l) {
        g.drawString(line, textX+margin, y+height+textY);
        textY = textY + h;
      }
      maxLText = textY;
      height = height + maxLText;        
    }

    //Draw the surrounding rectangle
    g.drawRect(x,y,width,height);
    // After drawing, width and height include the 10 pixel origin and a 10 pixel border. getWidth
    // and getHeight report the size from the last draw, and are 0 before the first draw.
    width = width + x + 10;
    height = height + y + 10;
    
  }


  //Concrete methods for TreeNode
  
  public TreeNode getChildAt(int childIndex) {
    return null;
  }


  public int getChildCount() {
    return 0;
  }

  private TreeNode parent;
  
  public TreeNode getParent() {
    return parent;
  }


  public void setParent(TreeNode n){
	  parent = n;
  }
	  
  
  public int getIndex(TreeNode node) {
	// The cast holds because blocks is created as a Vector. This returns -1 for a node that is not
	// one of the blocks.
	return ((Vector) blocks).indexOf(node);
    
  }


  public boolean getAllowsChildren() {
    return false;
  }


  public boolean isLeaf() {
    // getChildCount is always 0, so this node always reports itself as a leaf.
    if(getChildCount() == 0) return true;
    return false;
  }


  public Enumeration children() {
    return null;
  }


}
