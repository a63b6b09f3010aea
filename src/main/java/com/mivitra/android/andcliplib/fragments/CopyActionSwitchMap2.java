package com.mivitra.android.andcliplib.fragments;

import com.mivitra.android.andcliplib.common.ItemActions;

class CopyActionSwitchMap2
	{
		static final int[] $SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType = new int[ItemActions.ActionType.values().length];

		static
			{
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.COPY.ordinal()] = 1;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.COPY_CLOSE.ordinal()] = 2;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.VIEW.ordinal()] = 3;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.EDIT.ordinal()] = 4;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.SHARE.ordinal()] = 5;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.DELETE.ordinal()] = 6;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.REGIST.ordinal()] = 7;
					}
				catch (NoSuchFieldError e) {}
				try
					{
						$SwitchMap$com$mivitra$android$andcliplib$common$ItemActions$ActionType[ItemActions.ActionType.RESERVE.ordinal()] = 8;
					}
				catch (NoSuchFieldError e) {}
			}
	}
