/*
 * Evaluates game-script strings in two ways. evaluateCondition parses a boolean condition with an
 * operator-precedence table over two int stacks, turns each operand such as event[..],
 * item[..,..], money or status[..,..] into a number read from game state, and treats values above
 * 0 as true. The arithmetic entry points run a recursive descent of parseSum, parseProduct and
 * parseFactor that passes one ParseCursor along. Apart from expandRegisters, which substitutes
 * register values instead, each entry point first replaces mem[..] references through
 * resolveMemRefs. All of them share the static expression, so each sets it before parsing.
 */
package unnamed;

import Engine.Midlet;

public final class ConditionChecker
{
	private GameCanvas host;

	/**
	 * Hold operator characters and operand values for evaluateCondition, which empties both by
	 * setting size to 0 before use.
	 */
	private IntList operatorStack = new IntList(20);
	private IntList operandStack = new IntList(20);

	/**
	 * A character's index here picks its row (as stack top) and column (as incoming token) in
	 * PRECEDENCE; '#' marks both the stack bottom and the end of input.
	 */
	private final String OPERATORS = new String("><=&|!()#");

	// Operator precedence: '<' shift, '>' reduce, '=' matching pair, 'E' error
	private final byte PRECEDENCE[][] = {
			{62, 62, 62, 62, 62, 60, 60, 62, 62},
			{62, 62, 62, 62, 62, 60, 60, 62, 62},
			{60, 60, 62, 62, 62, 60, 60, 62, 62},
			{60, 60, 60, 62, 62, 60, 60, 62, 62},
			{60, 60, 60, 62, 62, 60, 60, 62, 62},
			{62, 62, 62, 62, 62, 62, 60, 62, 62},
			{60, 60, 60, 60, 60, 60, 60, 61, 69},
			{62, 62, 62, 62, 62, 62, 69, 62, 62},
			{60, 60, 60, 60, 60, 60, 60, 69, 61}
	};

	/**
	 * Static, so the text is shared by all instances and by the static parsers, which read it
	 * rather than take it as an argument.
	 */
	private static String expression;
	/**
	 * evaluateArithmetic leaves this at the last character its parse consumed.
	 */
	private static int position;
	private int lastIndex;

	/**
	 * In expandRegisters, registers 0-7 read the first object's stats and 8-15 the second's.
	 */
	private static int REG_COUNT = 8;
	public static int RESULT_REG = 18;

	private static int regsA[] = new int[REG_COUNT];
	private static int regsB[] = new int[REG_COUNT];
	private static int resultValue = 0;

	public ConditionChecker(GameCanvas owner)
	{
		try
		{
			host = owner;
		}
		catch (Exception e)
		{
			GameCanvas.ignore(e);
		}
	}

	/**
	 * The method returns true when the final value is above 0, and false when the table finds a
	 * mismatched pair. Example "3>2&1": 3 is pushed, '>' is shifted over '#', and 2 is pushed; '&'
	 * meets '>' and reduces it to 1. Then '&' is shifted and 1 pushed, and the end marker reduces
	 * 1&1 to 1, so the result is true.
	 */
	public final boolean evaluateCondition(String expr)
	{
		int leftOperand = 0;
		int rightOperand = 0;
		char token = ' ';

		// mem[..] references become plain numbers first, so the scanner below sees them as
		// literals.
		expression = resolveMemRefs(expr, 0);
		position = 0;
		lastIndex = expression.length() - 1;
		operandStack.size = 0;
		operatorStack.size = 0;
		operatorStack.push(35);
		while(true)
		{
			if(position > lastIndex && operatorStack.peek() == 35)
			{
				if(operandStack.pop() > 0)
					return true;
				else
					return false;
			}
			if(position <= lastIndex)
				token = expression.charAt(position);
			else
				token = 35;
			int opIndex = OPERATORS.indexOf(token);
			// Not an operator: scan an operand of letters, digits, brackets, commas and '-', so
			// "-3" or "item[2,5]" is one token.
			if(opIndex < 0)
			{
				int startPos = position;
				token = expression.charAt(position);
				do
				{
					if(position > lastIndex)
						break;
					if(!(token >= 'a' && token <= 'z' || token >= 'A' && token <= 'Z' || token >= '0' && token <= '9' || token == '[' || token == ']' || token == ',' || token == '-'))
						break;
					if(++position > lastIndex)
						break;
					token = expression.charAt(position);
				} while(true);
				rightOperand = 0;
				int endPos = position;
				String s = expression;
				int startPos1 = startPos;
				// Each prefix match turns the operand into a number from game state; text matching
				// none of them is parsed as a number between startPos1 and endPos.
				if(s.indexOf("event[", startPos1) == startPos1)
				{
					startPos1 += 6;
					int i = s.indexOf(']', startPos1);
					int b = 0;
					int c = GameUtil.parseNumber(s, startPos1, i);
					if(GameData.isEventActive(c))
						b = 1;
					rightOperand = b;
				}
				else
				if(s.indexOf("msg[", startPos1) == startPos1)
				{
					startPos1 += 4;
					int i = s.indexOf(']', startPos1);
					int c = GameUtil.parseNumber(s, startPos1, i);
					if(GameUtil.messages[c] == 1)
						rightOperand = 1;
					else
						rightOperand = 0;
				}
				else
				if(s.indexOf("item[", startPos1) == startPos1)
				{
					startPos1 += 5;
					int i = s.indexOf(']', startPos1);
					int b = s.indexOf(",", startPos1);
					int goodType = GameUtil.parseNumber(s, startPos1, b);
					int itemId = GameUtil.parseNumber(s, b + 1, i);
					if(GameData.hasGoods(goodType, itemId))
						rightOperand = 1;
					else
						rightOperand = 0;
				}
				else
				if(s.indexOf("result", startPos1) == startPos1)
					rightOperand = host.gameModel.lastResult;
				else
				if(s.indexOf("level[", startPos1) == startPos1)
				{
					startPos1 += 6;
					int i = s.indexOf(']', startPos1);
					int c = GameUtil.parseNumber(s, startPos1, i);
					rightOperand = host.map.getLevel(c);
				}
				else
				if(s.indexOf("mem[", startPos1) == startPos1)
				{
					startPos1 += "mem[".length();
					char endChar = "]".charAt(0);
					int c = s.indexOf(endChar, startPos1);
					c = GameUtil.parseNumber(s, startPos1, c);
					rightOperand = host.gameModel.memory[c];
				}
				else
				if(s.indexOf("money", startPos1) == startPos1)
				{
					// "money" alone gives the gold; money[50] with 120 gold pushes 170.
					startPos1 += 5;
					if(s.charAt(startPos1) == '[')
					{
						int expectBracket = 1;
						int i = s.indexOf(']', startPos1 + expectBracket);
						int c = GameUtil.parseNumber(s, startPos1 + 1, i);
						rightOperand = c + host.gameModel.gold;
					}
					else
					{
						rightOperand = host.gameModel.gold;
					}
				}
				else
				if(s.indexOf("magic[", startPos1) == startPos1)
				{
					startPos1 += 6;
					int i = s.indexOf(']', startPos1);
					int b = s.indexOf(",", startPos1);
					int petType = GameUtil.parseNumber(s, startPos1, b);
					int skillId = GameUtil.parseNumber(s, b + 1, i);
					boolean hasMagic = false;
					Widget map = host.map;
					int count = map.owner.gameModel.pets.size();

					// True when any pet of type petType lists skill skillId in its skillIds.
					search:
					for(int n = 0; n < count; n++)
					{
						Object obj = map.owner.gameModel.pets.elementAt(n);
						GameObject pet;
						if(!((pet = (GameObject)obj).typeIndex == petType) || pet.skillIds == null) continue;
						for(int j = 0; j < pet.skillIds.length; j++)
							if(pet.skillIds[j] == skillId)
							{
								hasMagic = true;
								break search;
							}
					}
					if(hasMagic)
						rightOperand = 1;
					else
						rightOperand = 0;
				}
				else
				if(s.indexOf("status[", startPos1) == startPos1)
				{
					// getStatusValue may give -1, which counts as false.
					startPos1 += 7;
					rightOperand = getStatusValue(s, startPos1);
				} else {
					System.out.println(new StringBuffer().append("string=").append(s).append(" start=").append(startPos1).append(" end=").append(endPos).toString());
					rightOperand = GameUtil.parseNumber(s, startPos1, endPos);
				}
				operandStack.push(rightOperand);
				continue;
			}
			// Row is the operator on the stack, column the incoming token: 60 shifts, 62 reduces,
			// 61 pops a matched pair, 69 stops.
			switch(PRECEDENCE[OPERATORS.indexOf(operatorStack.peek())][opIndex])
			{
				case 60:
					operatorStack.push(token);
					position++;
					break;

				case 62:
					// position is not advanced, so the same token is compared again with the new
					// top after this reduction.
					token = (char)operatorStack.pop();
					rightOperand = 0;
					// '!' is unary: its one operand is popped as leftOperand and rightOperand
					// stays 0.
					if(token != '!')
						rightOperand = operandStack.pop();
					leftOperand = operandStack.pop();
					switch(token)
					{
						// Each case yields 0 or 1; & and | treat only values above 0 as true, so
						// -2&1 gives 0.
						case 62:
							leftOperand = leftOperand <= rightOperand
									? 0
									: 1;
							break;

						case 61:
							leftOperand = leftOperand != rightOperand
									? 0
									: 1;
							break;

						case 60:
							leftOperand = leftOperand >= rightOperand
									? 0
									: 1;
							break;

						case 38:
							leftOperand = leftOperand <= 0 || rightOperand <= 0
									? 0
									: 1;
							break;

						case 124:
							leftOperand = leftOperand > 0 || rightOperand > 0
									? 1
									: 0;
							break;

						case 33:
							leftOperand = leftOperand <= 0
									? 1
									: 0;
							break;
					}
					operandStack.push(leftOperand);
					break;

				case 61:
					// A ')' meeting '(' discards both; the ')' is stepped over and never pushed.
					operatorStack.pop();
					position++;
					break;

				case 69:
					// Mismatched brackets, such as a '(' still on the stack at the end, make the
					// whole condition false.
					return false;
			}
		}
	}

	// Replaces "\N" register references with the values of both objects, then evaluates the sum
	public static int expandRegisters(String input, GameObject npcA, GameObject npcB, int resultValue)
	{
		// A reference is a backslash and one or two digits: "\3" reads regsA[3], "\9" reads
		// regsB[1], and "\18" inserts resultValue; other characters are copied.
		StringBuffer sb = new StringBuffer();
		int reg = 0;
		char ch = '\0';
		ConditionChecker.position = 0;
		ConditionChecker.resultValue = resultValue;
		regsA[0] = npcA.getStat(6, 0);
		regsA[1] = npcA.getStat(6, 3);
		regsA[2] = npcA.getStat(7, 0);
		regsA[3] = npcA.getStat(7, 3);
		regsA[4] = npcA.getStat(8, 0);
		regsA[5] = npcA.getStat(8, 3);
		regsA[6] = npcA.getStat(9, 0);
		regsA[7] = npcA.getStat(9, 3);
		regsB[0] = npcB.getStat(6, 0);
		regsB[1] = npcB.getStat(6, 3);
		regsB[2] = npcB.getStat(7, 0);
		regsB[3] = npcB.getStat(7, 3);
		regsB[4] = npcB.getStat(8, 0);
		regsB[5] = npcB.getStat(8, 3);
		regsB[6] = npcB.getStat(9, 0);
		regsB[7] = npcB.getStat(9, 3);
		for(int i = 0; i < input.length(); i++)
		{
			if((ch = input.charAt(i)) == '\\')
			{
				reg = input.charAt(i + 1) - 48;
				char ch2;
				if(i + 2 < input.length() && (ch2 = input.charAt(i + 2)) >= '0' && ch2 <= '9')
				{
					reg = reg * 10 + (ch2 - 48);
					i++;
				}
				if(reg == RESULT_REG)
					sb.append(resultValue);
				else
				if(reg < REG_COUNT)
					sb.append(regsA[reg]);
				else
					sb.append(regsB[reg - REG_COUNT]);
				// Steps past the first digit; the loop's own increment then moves beyond the
				// reference.
				i++;
			} else
			{
				sb.append(ch);
			}
		}
		expression = sb.toString();
		// A fresh cursor parses the expanded text from index 0; mem[..] references are not
		// resolved here.
		return parseSum(null).value;
	}

	/**
	 * Parses "mem[N]=expr", stores the value in memory[N] and returns N; for "mem[3]=2*4" N is 3
	 * and memory[3] becomes 8.
	 */
	public final int assignMemory(String expr)
	{
		position = 0;
		String left = null;

		int leftMemIndex = 0;
		int bracketPos = 0;

		int assignPos;

		if((assignPos = expr.indexOf("=")) != -1)
		{
			left = expr.substring(0, assignPos);
			bracketPos = left.indexOf("]", 0);
			leftMemIndex = GameUtil.parseInt(expr.substring(expr.indexOf("mem[") + "mem[".length(), bracketPos));
		}
		// skip the "]=" between the target and the value expression
		expression = resolveMemRefs(expr.substring(bracketPos + 2), 0);
		position = 0;
		host.gameModel.memory[leftMemIndex] = parseSum(null).value;
		return leftMemIndex;
	}

	/**
	 * Returns the value (0 if the parse throws) and sets position to the last character consumed.
	 */
	public static int evaluateArithmetic(String expr)
	{
		position = 0;
		expression = resolveMemRefs(expr, 0);
		ParseCursor result = parseSum(null);
		position = result.index - 1;
		return result.value;
	}

	/**
	 * Left-associative + and -. Any exception, such as a zero divisor, makes the value 0 and moves
	 * the cursor to the end of the expression.
	 */
	private static ParseCursor parseSum(ParseCursor arg)
	{
		try
		{
			ParseCursor r = parseProduct(arg);
			int total = r.value;
			// The cursor object is shared, and parseProduct overwrites its value, so the running
			// total is kept in a local of its own.
			do
			{
				if(r.index >= expression.length())
					break;
				char ch = '\0';
				if((ch = expression.charAt(r.index++)) != '+' && ch != '-')
				{
					r.index--;
					break;
				}
				// parseProduct returns the same cursor, so its index moves past the term. For
				// "2+3*4" the first product stops at '+', the second reads 3*4 as 12, and the
				// total is 14.
				int right = parseProduct(r).value;
				if(ch == '+')
					total += right;
				else
				if(ch == '-')
					total -= right;
			} while(true);
			r.value = total;
			return r;
		}
		catch(Exception exception)
		{
			ParseCursor end = new ParseCursor();
			end.index = expression.length();
			return end;
		}
	}

	/**
	 * Left-associative *, / and % on ints. A zero divisor throws, and the method returns null,
	 * which parseSum turns into 0.
	 */
	private static ParseCursor parseProduct(ParseCursor arg)
	{
		try
		{
			ParseCursor r = parseFactor(arg);
			int total = r.value;
			do
			{
				if(r.index >= expression.length())
					break;
				char ch = '\0';
				if((ch = expression.charAt(r.index++)) != '*' && ch != '/' && ch != '%')
				{
					r.index--;
					break;
				}
				// The shared cursor moves past the right operand; a zero divisor throws below.
				r = parseFactor(r);
				int right = r.value;
				if(ch == '*')
					total *= right;
				else
				if(ch == '/')
					total /= right;
				else
				if(ch == '%')
					total %= right;
			} while(true);
			r.value = total;
			return r;
		}
		catch(Exception exception)
		{
			return (ParseCursor)null;
		}
	}

	/**
	 * Reads a bracketed sum or one token for GameUtil.parseInt. The first character is always
	 * taken, so a '-' right after '*' joins the token, as in "3*-2".
	 */
	private static ParseCursor parseFactor(ParseCursor arg)
	{
		if(arg == null)
			arg = new ParseCursor();
		char ch = expression.charAt(arg.index++);
		if(ch == '(')
		{
			arg = parseSum(arg);
			arg.index++;
			return arg;
		}
		StringBuffer b;
		(b = new StringBuffer()).append(ch);
		do
		{
			if(arg.index >= expression.length())
				break;
			// '+' and '-' end a token, so in "5-2" the first term stops at '-' and parseSum gives
			// 3.
			if(((ch = expression.charAt(arg.index++)) < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != '[' && ch != ']' && ch != ',')
			{
				arg.index--;
				break;
			}
			b.append(ch);
		} while(true);
		arg.value = GameUtil.parseInt(b.toString());
		return arg;
	}

	/**
	 * Replaces the first "mem[" through the next ']' with GameUtil.parseInt of that whole text
	 * until none remain, then also stores the result in expression.
	 */
	static String resolveMemRefs(String expr, int arrayIndex)
	{
		StringBuffer b = new StringBuffer();
		b.append(expr);
		int start = 0;
		do
			if((start = b.toString().indexOf("mem[", 0)) != -1)
			{
				int i = b.toString().indexOf("]", start + 1);
				int value = GameUtil.parseInt(b.toString().substring(start, i + 1));
				b.delete(start, i + 1);
				b.insert(start, value);
			} else
			{
				expression = b.toString();
				GameUtil.log(new StringBuffer().append("Analyzer string=").append(expression).toString());
				return expression;
			}
		while(true);
	}

	/**
	 * Parses "charId,type]" from start. It returns -1 when the pet is missing or the type is
	 * outside 0-6.
	 */
	public static int getStatusValue(String s, int start)
	{
		int end = s.indexOf(93, start);
		int comma = s.indexOf(",", start);
		int charId = GameUtil.parseNumber(s, start, comma);
		int statusType = GameUtil.parseNumber(s, comma + 1, end);
		// Being static, this reaches the map through Midlet.gameCanvas, not the host field.
		GameObject character = Midlet.gameCanvas.map.findPet(charId);
		if(character == null)
			return -1;

		// Types 0 and 1 read stats 3 and 5, types 2 to 6 read stats 6 to 10, each at index 0.
		if(statusType == 0)
			return character.getStat(3, 0);
		else if(statusType == 1)
			return character.getStat(5, 0);
		else if(statusType == 2)
			return character.getStat(6, 0);
		if(statusType == 3)
			return character.getStat(7, 0);
		else if(statusType == 4)
			return character.getStat(8, 0);
        else if(statusType == 5)
			return character.getStat(9, 0);
		else if(statusType == 6)
			return character.getStat(10, 0);
		return -1;
	}
}
