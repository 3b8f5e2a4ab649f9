package ralberen.model;

import ralberen.I18N;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser is used to convert string representation of cube operations to
 * move events performable on TurnableCube and back
 * 
 */
public class Parser 
{

	// axes constants 
	/** x axis */
	public static final int X = 0;
	/** y axis */
	public static final int Y = 1;
	/** z axis */
	public static final int Z = 2;

	// command selection

	/** Front face command */
	public String F  = (String)Preferences.instance.get("F");
	/** Back face command */
	public String B  = (String)Preferences.instance.get("B");
	/** Down face command */
	public String D  = (String)Preferences.instance.get("D");
	/** Up face command */
	public String U  = (String)Preferences.instance.get("U");
	/** Right face command */
	public String R  = (String)Preferences.instance.get("R");
	/** Left face command */
	public String L  = (String)Preferences.instance.get("L");

	/** Clockwise turn command */
	public String CWISE  = (String)Preferences.instance.get("cwise");
	/** Counter-clockwise turn command */
	public String CCWISE = (String)Preferences.instance.get("ccwise");
	/** Twice turn command */
	public String TWICE  = (String)Preferences.instance.get("twice");

	/** Outer layer command */
	public String OUTER  = (String)Preferences.instance.get("outer");
	/** Inner layer command */
	public String INNER  = (String)Preferences.instance.get("inner");
	/** Parallel layer command */
	public String PAR  = (String)Preferences.instance.get("par");
	/** All layers commands */
	public String ALL    = (String)Preferences.instance.get("all");

	/** Indicates whether the last requested parsing operation was succesfull */
	public boolean success = false;

	/** A regex recognizing illegal characters in cube operations */
	private String ILL_CHAR_REGEX = "[^"+F+B+D+U+R+L+CWISE+CCWISE+TWICE+
		OUTER+INNER+PAR+ALL+" ()0-9]";
	
	/** A regex recognizing single cube move event */
	private String CMD_REGEX="["+F+B+D+U+R+L+"]"+"["+OUTER+INNER+PAR+ALL+"]?"+"[" +CWISE+CCWISE+TWICE+"]?";

	/** A regex recognizing a macro command */
	private String MAC_REGEX="(\\()((" +CMD_REGEX+")+)"+"(" +"\\)"+")"+"("+"\\d+"+")";

	/** Creates a new instance of Parser */
	public Parser() {
	}

	/**
	 * Tries to parse string assuming it is a sequence of move operations
	 * which is subsequently performed.
	 * @param oper the operation string
	 * @param instance the cube instance used for move execution
	 * @return an empty string if parsing succeeded, otherwise the parser
	 * error message
	 */
	public String parse(String oper, CubeInstance instance) {
		StringBuilder err = new StringBuilder();
		
		try{
			// first check syntax
			this.checkSyntax(new StringBuilder(oper));

			// expand and perform
			perform(expand(new StringBuilder(oper.replaceAll(" ", ""))), instance);
			success = true;
		} catch (ParserException e){
			success = false;
			while(e.next()){
				err.append(e.msg+"\n");
				err.append(oper+"\n");
				for(int i=0; i<e.pos; ++i) err.append(" ");
				err.append("^\n\n");
			}
		}
		
		return err.toString();
	}

	/**
	 * Checks the syntax of given cube operation string. Throws
	 * ParserException in case of grammar error.
	 * @param sb the command string
	 * @throws ParserException in case of grammar error
	 */
	private void checkSyntax(StringBuilder sb) throws ParserException {
		ParserException err = new ParserException();

		Matcher m = null;
		Pattern p = null;

		// go through all operations and search for illegal chars
		p = Pattern.compile(ILL_CHAR_REGEX);
		m = p.matcher(sb);

		while(m.find()) {
			err.add(I18N.get("Parser.error.illegal.char"), m.start());
			sb.setCharAt(m.start(), ' ');
		}

		// do all closing brackets have numbers after ?
		p = Pattern.compile("\\) *[^ 0-9]");
		m = p.matcher(sb);
		while(m.find()) err.add(I18N.get("Parser.error.num.expected"), m.start());
		p = Pattern.compile("\\) *$");
		m = p.matcher(sb);
		if(m.find()) err.add(I18N.get("Parser.error.num.expected"), m.start());

		int openParentheses;
		int closedParentheses;

		while(true) {
			// search for any open parentheses
			for(openParentheses = 0; openParentheses < sb.length(); ++openParentheses)
				if(sb.charAt(openParentheses) == '(') break;
			if(openParentheses == sb.length()) break;

			// try to find closing parenthesis
			closedParentheses = openParentheses;
			int counter = 0;
			do {
				if(sb.charAt(closedParentheses) == '(') ++counter;
				if(sb.charAt(closedParentheses) == ')') --counter;
				if(counter <= 0) break;
				++closedParentheses;
			} while(closedParentheses < sb.length());

			sb.setCharAt(openParentheses, ' ');

			if(counter > 0) {
				err.add(I18N.get("Parser.error.parentheses"), openParentheses);
			} else {
				// replace ')' by ' ' and all numbers by spaces
				sb.setCharAt(closedParentheses, ' ');
				for(int i=closedParentheses;
				i < sb.length() && (sb.charAt(i)==' ' || Character.isDigit(sb.charAt(i)));
				++i) sb.setCharAt(i, ' ');
			}
		}

		// remaining closing parentheses have no opening partner
		p = Pattern.compile("\\) *[0-9]*");
		m = p.matcher(sb);
		while(m.find()) {
			err.add(I18N.get("Parser.error.parentheses"), m.start());
			for(int i=m.start(); i<m.end(); ++i) sb.setCharAt(i, ' ');
		}

		// analyse if all statements are proper operations
		int lastPos = 0;

		p = Pattern.compile(" *"+CMD_REGEX+" *");
		m = p.matcher(sb);

		while(m.find()) {
			if(m.start() != lastPos) err.add(I18N.get("Parser.error.syntax"), lastPos);
			lastPos = m.end();
		}

		if(sb.length() != lastPos) err.add(I18N.get("Parser.error.syntax"), lastPos);

		if(err.isDirty()) throw err;
	}

	/**
	 * Interprets the macros in given StringBuilder, replacing them by
	 * their expansion
	 * @param strBuf StringBuilder containing the macros
	 * @return string with interpreted parameters
	 */
	private String expand(StringBuilder strBuf) {
		Pattern pattern = Pattern.compile(MAC_REGEX);
		Matcher matcher;

		boolean redo;

		int amount=0;

		do {
			matcher = pattern.matcher(strBuf);
			redo = false;
			if(matcher.find()){
				StringBuilder sb = new StringBuilder();

				amount = (new Integer(matcher.group(5))).intValue();

				for(int i=0; i<amount; ++i) sb.append(matcher.group(2));

				strBuf.replace(matcher.start(), matcher.end(), sb.toString());

				redo = true;
			}

		}while(redo);

		return strBuf.toString();
	}

	/**
	 * Performs a given string of cube commands on the given cube instance
	 * @param str the commands string
	 * @param instance the cube instance on which the commands should be performed
	 */
	private void perform(String str, CubeInstance instance) {
		Matcher matcher = (Pattern.compile(CMD_REGEX)).matcher(str);

		while(matcher.find()){
			int axis = 0;
			int side = 0;

			if(matcher.group().matches(R+".*")) {
				axis = X;
			side = 1;
			} else if(matcher.group().matches(L+".*")) {
				axis = X;
			side = -1;
			} else if(matcher.group().matches(D+".*")) {
				axis = Y;
			side = -1;
			} else if(matcher.group().matches(U+".*")) {
				axis = Y;
			side = 1;
			} else if(matcher.group().matches(F+".*")) {
				axis = Z;
			side = 1;
			} else if(matcher.group().matches(B+".*")) {
				axis = Z;
			side = -1;
			}

			int dir = -10;

			if(matcher.group().matches(".*"+CWISE+".*") && CWISE.length() > 0) dir = -1;
			else if(matcher.group().matches(".*"+CCWISE+".*") && CCWISE.length() > 0) dir = 1;
			else if(matcher.group().matches(".*"+TWICE+".*") && TWICE.length() > 0) dir = 0;
			if(dir == -10) {
				if(CWISE.length() == 0) dir = -1;
				else if(CCWISE.length() == 0) dir = 1;
				else if(TWICE.length() == 0) dir = 0;
			}

			dir *= side;

			int layer1 = -10;
			int layer2 = -10;
			int layer3 = -10;

			if(matcher.group().matches("."+OUTER+".*") && OUTER.length() > 0) {
				layer1 = 1;
			} else if(matcher.group().matches("."+INNER+".*") && INNER.length() > 0) {
				layer1 = 0;
			} else if(matcher.group().matches("."+PAR+".*") && PAR.length() > 0) {
				layer1 = 1;
			layer2 = -1;
			} else if(matcher.group().matches("."+ALL+".*") && ALL.length() > 0) {
				layer1 = 1;
			layer2 = 0;
			layer3 = -1;
			}

			if(layer1 == -10) {
				if(OUTER.length() == 0) {
					layer1 = 1;
				} else if(INNER.length() == 0) {
					layer1 = 0;
				} else if(PAR.length() == 0) {
					layer1 = 1;
				layer2 = -1;
				} else if(ALL.length() == 0) {
					layer1 = 1;
				layer2 = 0;
				layer3 = -1;
				}
			}

			instance.addEvent(new CubeEvent(axis, layer1 * side, dir, CubeEvent.CONSOLE, true));
			if(layer2 != -10) instance.addEvent(new CubeEvent(axis, layer2 * side, dir, CubeEvent.CONSOLE, true));
			if(layer3 != -10) instance.addEvent(new CubeEvent(axis, layer3 * side, dir, CubeEvent.CONSOLE, true));
		}
	}

	/**
	 * converts cube events to cube commands string
	 * @param axis move axe
	 * @param layer layer to move
	 * @param dir direction of move
	 * @return equivalent command or an empty string
	 */
	public String coordsToString (int axis, int layer, int dir) {
		String face = new String();
		StringBuilder suffix = new StringBuilder();

		if(axis == X) {
			if(layer == -1) face = L;
			else face = R;
		}
		if(axis == Y) {
			if(layer == -1) face = D;
			else face = U;
		}
		if(axis == Z) {
			if(layer == -1) face = B;
			else face = F;
		}

		if(layer==0) {
			suffix.append(INNER);
		} else {
			suffix.append(OUTER);
		}

		int faceDir = 0;

		if(layer != 0) faceDir = dir * layer;
		else faceDir = dir;

		switch(faceDir) {
		case -2:
		case 0:
		case 2:
			suffix.append(TWICE);
			break;
		case -1:
			suffix.append(CWISE);
			break;
		case 1:
			suffix.append(CCWISE);
			break;
		default:
		}

		return face + suffix;
	}
}
