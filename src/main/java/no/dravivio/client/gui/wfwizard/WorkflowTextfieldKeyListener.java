package no.dravivio.client.gui.wfwizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Listener for key typed in a WorkflowTextfield. 
 */
public class WorkflowTextfieldKeyListener implements KeyListener 
{
  private WFEngine engine;
  private String attribute;
  private WorkflowTextfield txtField;
  /**
   * One-shot debounce: when it fires the text field's current text goes to the engine and the
   * timer stops, so it does not repeat.
   */
  private Timer timer = new Timer(1000, new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      engine.set(attribute, txtField.getText());
      timer.stop();
    }
  });

  public WorkflowTextfieldKeyListener(WFEngine engine, String attribute)
  {
    this.engine = engine;
    this.attribute = attribute;
  }
  
  /**
   * Only the initial delay changes; the timer stops after its first fire, so the repeat delay is
   * never used.
   */
  public WorkflowTextfieldKeyListener(WFEngine engine, String attribute, int millisDelay)
  {
    this.engine = engine;
    this.attribute = attribute;
    timer.setInitialDelay(millisDelay);
  }


  /**
   * Restarts the timer, so the workflow is updated once the delay has passed
   * after the last key press.
   * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   */
  public void keyPressed(KeyEvent e)
  {
    Component comp = e.getComponent();
    if (comp instanceof WorkflowTextfield)
    {
      // The field is remembered from the event, so the timer callback uses the last field typed
      // in.
      txtField = (WorkflowTextfield)comp;
      if (timer.isRunning())
      {
        // Restarting on each key press means the engine is updated only after a pause of the full
        // delay.
        timer.stop();
      }
      timer.start();
    }
  }

  
  /**
   * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   */
  public void keyReleased(KeyEvent e)
  {
  }


  /**
   * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   */
  public void keyTyped(KeyEvent e)
  {
   
  }
  
  
  /**
   * Set a new delay for updating the Workflow in milliseconds. 
   * Default is 1000 ms.
   * @param newDelay in millis
   */
  public void setDelay(int newDelay)
  {
    timer.setInitialDelay(newDelay);
  }
  
}
