/*
 * Supplies an integer cell editor for durations stored as whole seconds. Editing starts with the
 * value shown as h:mm:ss. Input may be plain seconds or h:mm:ss; VALUE_PATTERN checks it before
 * updateValue converts it back to seconds.
 */
package garvenor.dt.ui;

import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.IntegerEditor;

public final class DurationEditor implements EditorFactoryLegacy<EditField, EditField>
{
	/**
	 * Accepts digits, optionally followed by two-digit minute and second groups: "90" and
	 * "1:30:00" match, "1:30" does not. Groups up to 99 pass.
	 */
	private static final Pattern VALUE_PATTERN = Pattern.compile("[\\d]+(:\\d\\d:\\d\\d)?");

	@Override
	public IntegerEditor getEditor(ViewContext ctx, String params)
	{
		return (IntegerEditor) Editors.initalizeEditor(ctx, new Editor(), params);
	}

	@Override
	public IntegerEditor getSelectEditor(ViewContext ctx, String params)
	{
		// The select editor is the same editor; checkValue skips validation in select mode.
		return getEditor(ctx, params);
	}

	static public final class Editor extends IntegerEditor
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void startCellEditing()
		{
			Object value = myModel.getValueAt(myRow, myColumn);

			String text;

			if (value instanceof Number)
			{
				// Example: 3725 seconds gives 1 hour, remainder 125, so 2 minutes and 5 seconds,
				// shown as "1:02:05". Hours are neither padded nor capped.
				int duration = ((Number) value).intValue();
				int hours = duration / 3600;
				duration = duration % 3600;
				int minutes = duration / 60;
				int seconds = duration % 60;

				text = Integer.toString(hours) + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
					+ (seconds < 10 ? "0" : "") + seconds;
			}
			else
			{
				text = "";
			}

			textField.setText(text);
		}

		@Override
		public String checkValue()
		{
			if (isSelectMode)
			{
				return null;
			}

			String val = textField.getText().trim();

			// Empty text is valid and clears the value.
			return (!val.isEmpty() && !VALUE_PATTERN.matcher(val).matches())
				? "Bitte geben Sie die Anzahl der Sekunden als ganze Zahl oder im Format hh:mm:ss ein."
				: null;
		}

		@Override
		protected void updateValue()
		{
			String text = textField.getText().trim();


			if (text.length() > 0)
			{
				int val;

				// This relies on checkValue having accepted the text, so a colon form has exactly
				// two colons. For example, "1:02:05" gives (1*60+2)*60+5 = 3725, and "0:75:00"
				// gives 4500.
				int first = text.indexOf(':');

				if (first != -1)
				{
					String hours = text.substring(0, first);
					int h = Integer.parseInt(hours);

					int second = text.indexOf(':', first + 1);

					String minutes = text.substring(first + 1, second);
					int m = Integer.parseInt(minutes);

					String seconds = text.substring(second + 1);
					int s = Integer.parseInt(seconds);

					val = (h * 60 + m) * 60 + s;
				}
				else
				{
					val = Integer.parseInt(text);
				}

				myValue = val;
			}
			else
			{
				myValue = null;
			}
			removeListeners();
		}
	}
}
