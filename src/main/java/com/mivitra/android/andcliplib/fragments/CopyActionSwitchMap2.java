package com.mivitra.android.andcliplib.fragments;

import com.mivitra.android.andcliplib.common.ItemActions;

class CopyActionSwitchMap2
	{
		static final int[] $SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType = new int[ItemActions.ClipAction.values().length];

		static
			{
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.COPY.ordinal()] = 1;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.COPY_CLOSE.ordinal()] = 2;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.VIEW.ordinal()] = 3;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.EDIT.ordinal()] = 4;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.SHARE.ordinal()] = 5;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.DELETE.ordinal()] = 6;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.REGIST.ordinal()] = 7;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ClipAction.RESERVE.ordinal()] = 8;
					}
				catch (NoSuchFieldError e) {}
			}
	}
