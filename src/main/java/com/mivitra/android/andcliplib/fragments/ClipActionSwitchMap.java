/*
 * Builds a lookup table from each ItemActions.ClipAction ordinal to a fixed case number from 1 to
 * 8 once, when the class is first loaded, so a switch can branch on these small numbers rather
 * than on the enum itself. A slot whose constant is absent from the enum at run time stays 0.
 */
package com.mivitra.android.andcliplib.fragments;

import com.mivitra.android.andcliplib.common.ItemActions;

class ClipActionSwitchMap
	{
		/**
		 * Sized to the enum's constant count at run time, so every ordinal is a valid index.
		 */
		static final int[] $SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction = new int[ItemActions.ClipAction.values().length];

		static
			{
				// Each assignment sits in its own try block so that a constant missing at run
				// time, which raises NoSuchFieldError, skips only its own slot and the rest still
				// fill.
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.COPY.ordinal()] = 1;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.COPY_CLOSE.ordinal()] = 2;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.VIEW.ordinal()] = 3;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.EDIT.ordinal()] = 4;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.SHARE.ordinal()] = 5;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.DELETE.ordinal()] = 6;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.REGIST.ordinal()] = 7;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ClipAction[ItemActions.ClipAction.RESERVE.ordinal()] = 8;
					}
				catch (NoSuchFieldError e) {}
			}
	}
