/*
 * Text field that fires an action event on focus loss only when its text differs from the text it
 * held when focus was gained; the maxLength constructor also installs an offset-based document
 * filter.
 */
package ralberen.gui.ext;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class XTextField extends JTextField implements FocusListener {
	
	private String text;
	
	public XTextField() {
		text = "";
		this.addFocusListener(this);
	}
	
	public XTextField(String s) {
		super(s);
		text = "";
		this.addFocusListener(this);
        
	}
	
	public XTextField(int maxLength) {
		super();
		text = "";
		this.addFocusListener(this);
		
		AbstractDocument doc = (AbstractDocument)this.getDocument();
		DocumentFilter filter = new LengthFilter(maxLength);

		doc.setDocumentFilter(filter);
	}
	
	
	public void focusLost(FocusEvent e) {
        // text is captured in focusGained, so if focus is lost without first being gained, the
        // comparison is against the empty string set in the constructor.
        if (!text.equals(this.getText())) {
            this.fireActionPerformed();
        }
	}
	
	public void focusGained(FocusEvent e) {
		text = this.getText();
	}

	private class LengthFilter extends DocumentFilter {
		
		private int max;
		
		public LengthFilter(int max) {
			this.max = max;
		}
		
		public void insertString(FilterBypass filterBypass,
								int offset,
								String string,
								AttributeSet attr)
                throws BadLocationException {
		
			
			// Only the starting offset is checked, not the resulting length: with max 5, inserting
			// "abcdef" at offset 0 succeeds, while any insert at offset 5 is dropped.
			if (offset < max) {
				super.insertString(filterBypass, offset, string, attr);
			}
        }

		public void remove(FilterBypass filterBypass,
				 			int offset,
                    		int length)
			 throws BadLocationException {
			
	        {
                super.remove(filterBypass, offset, length);
            }
        }


		public void replace(FilterBypass filterBypass,
                    		int offset,
                    		int length,
                    		String string,
                    		AttributeSet attrs)
			 throws BadLocationException {
			
            // Typed and pasted text reach the filter through the document's replace, so the same
            // offset check applies here.
            if (offset < max) {
                super.replace(filterBypass, offset, length, string, attrs);
            }
		}
	
	}
	
}
