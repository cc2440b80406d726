/*
 * Registers a Jena rule builtin named "pow" that succeeds when its first argument equals the
 * second raised to the third, with all three read as integers.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.builtin;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.reasoner.rulesys.BindingEnvironment;
import com.hp.hpl.jena.reasoner.rulesys.BuiltinRegistry;
import com.hp.hpl.jena.reasoner.rulesys.RuleContext;
import com.hp.hpl.jena.reasoner.rulesys.builtins.BaseBuiltin;

public class POW extends BaseBuiltin {

	/**
	 * Holds the integer form of each ground argument between reading and comparing, and is reused
	 * on every call instead of being allocated per call.
	 */
	private int argumentValues[] = new int[3];

	public static final String NAME = "pow";

	static {
		// The builtin becomes available to rules as soon as this class is initialised.
		BuiltinRegistry.theRegistry.register(new POW());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getArgLength() {
		// This builtin requires 3 arguments!
		return 3;
	}

	@Override
	public boolean bodyCall(Node[] args, int length, RuleContext context) {
		BindingEnvironment binding = context.getEnv();
		for (int i = 0; i < length; i++) {
			Node node = binding.getGroundVersion(args[i]);
			if (node.isVariable()) return false;
			Object obj = node.getLiteralValue();
			if (!(obj instanceof Number)) return false;
			Number number = (Number) obj;
			// intValue truncates, so a literal 2.9 is compared as 2.
			argumentValues[i] = number.intValue();
		}
		// Math.pow returns a double and the int is widened to match, so arguments 8, 2, 3 compare
		// 8 with 8.0 and succeed.
		return argumentValues[0] == Math.pow(argumentValues[1], argumentValues[2]);
	}

}
