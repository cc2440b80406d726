/*
 * Entry slot of a station: it holds one Product and links to the Output that feeds it, keeping
 * both sides and the Position neighbor links in step.
 */
package fi.dalviria.pe.education.sefa;

public class Input
{

    public Input()
    {
    }

    public Output getOutput()
    {
        return output;
    }

    /**
     * The identity check ends the round trip through output.setInput; the neighbor link is made by
     * whichever setter runs second, so either call order links the two Positions.
     */
    public void setOutput(Output output)
    {
        if(this.output != output)
        {
            this.output = output;
            if(output != null)
            {
                output.setInput(this);
                if(output.getPosition() != null && position != null)
                    output.getPosition().addNeighbor(position);
            }
        }
    }

    public Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public Controller.Position getPosition()
    {
        return position;
    }

    public void setPosition(Controller.Position position)
    {
        this.position = position;
        if(position != null)
            position.addInput(this);
        if(position != null && output != null && output.getPosition() != null)
            output.getPosition().addNeighbor(position);
    }

    private Output output;
    private Product product;
    private Controller.Position position;
}
