/*
 * Hands ValidityTableModel a Jena validity report with one entry flagged as an error. It checks
 * that this gives one row with true in the first column and that listeners get exactly one table
 * model event.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.reasoner.StandardValidityReport;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ValidityTableModelTest {

	@Test
	public void newReportIsAnnouncedToTheTable() {
		ValidityTableModel model = new ValidityTableModel();
		AtomicInteger events = new AtomicInteger();
		model.addTableModelListener(e -> events.incrementAndGet());

		StandardValidityReport report = new StandardValidityReport();
		report.add(true, "Inconsistency", "pump1 is both a Pump and a Tank");
		model.setValidityReport(report);

		assertEquals(1, model.getRowCount());
		assertEquals(true, model.getValueAt(0, 0));
		assertEquals(1, events.get());
	}
}
