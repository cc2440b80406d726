package fi.dalviria.pe.movida.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.awt.image.BufferedImage;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * An animation rule driven by an NCES marking: when p4 of choice.xml holds a token, a rectangle
 * of the simulation model moves.
 */
public class AnimationRuleTest {

    @Test
    public void ruleFiresOnTheMarkingOfAPlace() {
        File file = new File(getClass().getResource("/fi/dalviria/pe/movida/analysis/choice.xml").getFile());
        Model model = new Model();
        model.loadNces(file.getName(), file.getParent() + File.separator);
        NCES nces = model.getNCES();
        // Place numbers start at 1.
        Place p4 = nces.getPlace(4);

        Rectangle rect = new Rectangle(10, 10, 20, 20);
        Rule rule = new Rule("p4 marked");
        // The condition compares the place's token property with the text "1".
        rule.addCondition(new Status(p4, Place.TOKEN_PROP, "1"));
        rule.addAction(new Status(rect, Shape.X_PROP, "200"));

        // initial marking: p1 holds the token
        assertFalse(rule.check());
        // the marking of the deadlock state
        nces.setAllPlaces(new float[] {0, 0, 0, 1});
        assertTrue(rule.check());
        // check only evaluates the conditions; executeActions applies the change.
        rule.executeActions();
        assertEquals(200, rect.getX());
    }

    @Test
    public void rotatedRectangleKeepsItsCentreWhenSavedAndLoaded() throws Exception {
        Rectangle rect = new Rectangle(100, 100, 50, 30);
        rect.setProperty(Shape.ROT_PROP, "90");
        // drawing turns the bounding size into 30 x 50
        rect.draw(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
        String xml = rect.getXMLRepresentation();
        org.w3c.dom.Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.trim().getBytes())).getDocumentElement();
        Shape loaded = Rectangle.parse(node);
        // The centre (125,115) must survive, so the loaded X and Y must equal the drawn
        // rectangle's after rotation.
        assertEquals(rect.getX(), loaded.getX());
        assertEquals(rect.getY(), loaded.getY());
    }
}
