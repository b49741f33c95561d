/*
 * Screen for entering bank card details: it fills four fields from the PerfectDataModel cached
 * under "Per_Data" and groups the card number into blocks of four while typing. When the confirm
 * button is pressed, it validates the input and writes it back into that cached model before
 * leaving.
 */
package com.daltalia.xiaofan.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daltalia.App;
import com.daltalia.model.BankModel;
import com.daltalia.model.PerfectDataModel;
import com.daltalia.service.DataCacheService;
import com.daltalia.view.BaseFragment;
import com.daltalia.view.custom.SimpleTextWatcher;
import com.daltalia.xiaofan.R;

public class BindBankFragment extends BaseFragment {
	private EditText mPhone;
	private EditText mName;
	private EditText mBankNum;
	private EditText mBankName;
	protected PerfectDataModel mPerfectDataModel;
	protected View mProgressContainer;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_bind_union;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		mPhone = (EditText) findViewById(R.id.phone);
		mName = (EditText) findViewById(R.id.nickName);
		mBankNum = (EditText) findViewById(R.id.bankNum);
		mBankName = (EditText) findViewById(R.id.bankName);

		// Expects the data cache to hold a PerfectDataModel under "Per_Data"; load dereferences it
		// without a null check.
		mPerfectDataModel = getDataModel();
		load(mPerfectDataModel);
	}

	protected PerfectDataModel getDataModel() {
		DataCacheService dataCache = App.getInstance()
				.getService("DataCache_Service",
						DataCacheService.class);
		PerfectDataModel dataModel = (PerfectDataModel) dataCache.get("Per_Data");
		return dataModel;
	}

	private void load(PerfectDataModel data) {
		// Creating an empty BankModel here lets saveBankInfo write into it later without a null
		// check.
		if (data.mBankModel == null) {
			data.mBankModel = new BankModel();
		}
		mPhone.setText(data.mBankModel.mBankPhone);
		mName.setText(data.mBankModel.mBankUser);
		mBankNum.setText(data.mBankModel.mBankNum);
		mBankName.setText(data.mBankModel.mBankName);
	}

	@Override
	protected void registerListener() {
		((View) findViewById(R.id.btnEnter)).setOnClickListener(this);
		mBankNum.addTextChangedListener(getBankNumWatcher());
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mBankNum.removeTextChangedListener(getBankNumWatcher());
	}

	// Formats the card number into groups of four digits separated by spaces
	private SimpleTextWatcher getBankNumWatcher() {
		return new SimpleTextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A change qualifies for reformatting only when the length changed and exceeds 3.
				// While isChanged is already true, the call instead resets it and returns, which
				// absorbs the nested callbacks fired by the setText in afterTextChanged.
				onTextLength = s.length();
				buffer.append(s.toString());

				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Empties the buffer for onTextChanged to refill and counts the spaces before the
				// edit, which the later cursor shift uses.
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mBankNum.getSelectionEnd();
					int index = 0;
					// Removes every space; the next loop then inserts one at each index where
					// index % 5 == 4. For example, "12345678" becomes "1234 5678", while four
					// digits or fewer get no space.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						if (index % 5 == 4) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Moves the cursor past newly added spaces. Typing 5 after "1234" (0 spaces)
					// gives "1234 5" with 1 space, so the cursor moves from 5 to 6; it is then
					// clamped to the text length.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText re-enters this watcher while isChanged is still true, so the nested
					// pass stops in onTextChanged; the flag is then cleared for the next edit.
					mBankNum.setText(str);
					Editable etable = mBankNum.getText();
					Selection.setSelection(etable, location);
					isChanged = false;

				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getFragmentManager().popBackStack();
			break;
		case R.id.btnEnter:
			save();
			break;
		}
	}

	private void save() {
		// Checks run in order and only the first failure is marked. The phone must be 1 followed
		// by ten digits, and the card number, with spaces removed, must have 16 to 19 digits.
		String mPhoneStr = mPhone.getText().toString();
		String mNameStr = mName.getText().toString();
		String mBankNumStr = mBankNum.getText().toString().replace(" ", "");
		String mBankNameStr = mBankName.getText().toString();
		if (TextUtils.isEmpty(mPhoneStr)) {
			mPhone.setError("手机号不能为空");
		} else if (!mPhoneStr.matches("^1\\d{10}$")) {
			mPhone.setError(getString(R.string.pls_input_regular_phone));
		} else if (TextUtils.isEmpty(mNameStr)) {
			mName.setError("持卡人不能为空");
		} else if (TextUtils.isEmpty(mBankNumStr)) {
			mBankNum.setError("银行卡号不能为空");
		} else if (!mBankNumStr.matches("^(\\d{16}|\\d{17}|\\d{18}|\\d{19})$")) {
			mBankNum.setError("银行卡号是大于等于16位或小于等于19位");
		} else if (TextUtils.isEmpty(mBankNameStr)) {
			mBankName.setError("支行名称不能为空");
		} else {
			saveBankInfo(mPhoneStr);
		}
	}

	private void saveBankInfo(String phone) {
			// Copies the field text as shown, so the card number is stored with its grouping
			// spaces; the screen is then popped.
			mPerfectDataModel.mBankModel.mBankPhone = mPhone.getText().toString();
			mPerfectDataModel.mBankModel.mBankUser = mName.getText().toString();
			mPerfectDataModel.mBankModel.mBankNum = mBankNum.getText().toString();
			mPerfectDataModel.mBankModel.mBankName = mBankName.getText().toString();
			getFragmentManager().popBackStack();
	}

}
