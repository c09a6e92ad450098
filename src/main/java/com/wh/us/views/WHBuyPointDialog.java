/*
 * Dialog that lets the user choose how many half points to buy on a bet slip selection with a seek
 * bar. It shows the resulting selection points, line and payout, and hands the chosen buy point
 * and selection id to a listener when Buy is pressed. The constructor inflates the layout and
 * wires the seek bar and both buttons. Seek bar progress is used directly as an index into the
 * selection's buy point list. currentBuyPoint is the shared state: it is set from the selection,
 * replaced on each progress change, and read by the Buy button.
 */
package com.wh.us.views;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBuyPoint;
import com.wh.us.utils.WHUtility;

public class WHBuyPointDialog extends Dialog {
	public String TAG = "WHBuyPointDialog";

	private SeekBar buyPointSeekBar;
	private TextView seekBarMinLabel;
	private TextView seekBarMaxLabel;
	private TextView pointToBuyTextView;

	private TextView pointLabel;
	private TextView lineLabel;
	private TextView payoutLabel;

	private TextView buyPointSelectionNameTextView;
	private TextView buyPointEventNameTextView;

	private Button cancelButton;
	private Button buyButton;

	private Context context;
	private WHBuyPoint currentBuyPoint;
	private WHBetSlipSelection betSlipSelection;
	/**
	 * May stay null, in which case Buy only dismisses the dialog.
	 */
	private buyHalfPointListener buyHalfPointListener;

	public interface buyHalfPointListener {
		public void buyHalfPointClick(WHBuyPoint buyPoint,String bspId);
	}

	public WHBuyPointDialog(Context context, WHBetSlipSelection bsSelection) {
		super(context);
		this.context = context;
		betSlipSelection = bsSelection;
		currentBuyPoint = bsSelection.getCurrentBuyPoint();
		initView();
	}

	public void setBuyHalfPointListener(buyHalfPointListener buyHalfPointListener) {
		this.buyHalfPointListener = buyHalfPointListener;
	}

	@Override
	public void show() {
		super.show();
		// On opening, the labels show the selection's current buy point rather than the entry the
		// seek bar last selected.
		updateUIValue(betSlipSelection.getCurrentBuyPoint());

		Log.i(TAG, "current bp payout: " + currentBuyPoint.getPayout()
				+ " line: " + currentBuyPoint.getLineDisplay()
				+ " point: " + currentBuyPoint.getPoints()
				+ " numB: " + currentBuyPoint.getNumBought()
		);
	}

	/**
	 * Re-reads the bounds and progress from the new selection. Setting the progress can fire
	 * onProgressChanged and set currentBuyPoint from the list, after which the last line
	 * overwrites it with the selection's current buy point.
	 */
	public void setBetSlipSelection(WHBetSlipSelection newBetSlipSelection) {
		betSlipSelection = newBetSlipSelection;
		setupSeekBar();
		currentBuyPoint = newBetSlipSelection.getCurrentBuyPoint();
	}

	private void initView() {

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buy_point_view);
		// Back and outside touches don't close the dialog; only Cancel and Buy do.
		setCancelable(false);

		buyPointSelectionNameTextView = (TextView)findViewById(R.id.buyPointSelectionNameTextView);
		buyPointEventNameTextView = (TextView)findViewById(R.id.buyPointEventNameTextView);

		buyPointSeekBar = (SeekBar)findViewById(R.id.buyPointSeekBar);
		seekBarMinLabel = (TextView)findViewById(R.id.seekBarMinLabel);
		seekBarMaxLabel = (TextView)findViewById(R.id.seekBarMaxLabel);

		pointToBuyTextView = (TextView)findViewById(R.id.pointToBuyTextView);
		pointLabel = (TextView)findViewById(R.id.pointLabel);
		lineLabel = (TextView)findViewById(R.id.lineLabel);
		payoutLabel = (TextView)findViewById(R.id.payoutLabel);

		cancelButton = (Button)findViewById(R.id.cancelButton);
		buyButton = (Button)findViewById(R.id.buyButton);

		setupSeekBar();
		setupCancelButton();
		setupBuyButton();
	}

	private void setupSeekBar() {
		if (buyPointSeekBar == null) return;

		if (betSlipSelection != null && betSlipSelection.containsBuyPointOptions()) {
			Log.i(TAG, "max size: " + betSlipSelection.getBuyPoints().size());
			// Bounds come from the first and last entries' numBought, so the list is read as
			// ordered by half points. The bar itself always starts at 0; for example, entries with
			// numBought 0 to 4 give max 4 and labels for 0 and 2 points.
			int min = betSlipSelection.getBuyPoints().get(0).getNumBought();
			int max = betSlipSelection.getBuyPoints().get(betSlipSelection.getBuyPoints().size()-1).getNumBought();

			buyPointSeekBar.setMax(max);
			buyPointSeekBar.setProgress(betSlipSelection.getNumBought());

			// numBought counts half points, so multiplying by 0.5 gives points; the plus sign is
			// stripped for the range labels.
			String minPoints = WHUtility.prettyPoints(0.5 * min).replace("+", "");
			String maxPoints = WHUtility.prettyPoints(0.5 * max).replace("+", "");

			if (seekBarMinLabel != null) {
				seekBarMinLabel.setText(minPoints);
			}
			if (seekBarMaxLabel != null) {
				seekBarMaxLabel.setText(maxPoints);
			}
		}

		buyPointSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i(TAG, "onProgressChanged: "+progress + " fromUser: "+fromUser + " seekBar " + seekBar.getMax());
				// Progress is a list index, which equals numBought only when the entries run 0, 1,
				// 2… in order. A progress value past the end of the list leaves the previous buy
				// point in place.
				if (betSlipSelection.getBuyPoints().size() > progress) {
					currentBuyPoint = betSlipSelection.getBuyPoints().get(progress);
					updateUIValue(currentBuyPoint);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "onStartTrackingTouch: ");
				highLightPointToBuyLabel();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "onStopTrackingTouch: ");
				unhighlightPointToBuyLabel();
			}
		});

	}

	private void setupCancelButton() {
		if (cancelButton == null) return;

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void setupBuyButton() {
		if (buyButton == null) return;

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(buyHalfPointListener != null) {
					// Sends the last seek bar choice, or the buy point taken from the selection if
					// the bar never moved.
					buyHalfPointListener.buyHalfPointClick(currentBuyPoint,betSlipSelection.getBetSlipSelectionId());
				}
				dismiss();
			}
		});
	}

	private void updateUIValue(WHBuyPoint newBuyPoint) {
		if (newBuyPoint == null) return;

		int numBought = newBuyPoint.getNumBought();

		if (buyPointSelectionNameTextView != null) {
			String selectionName = getSelectionName(betSlipSelection);
			buyPointSelectionNameTextView.setText(selectionName);
		}
		if (buyPointEventNameTextView != null) {
			buyPointEventNameTextView.setText(betSlipSelection.getEventName());
		}
		if (pointToBuyTextView != null) {
			pointToBuyTextView.setText(WHUtility.prettyPoints(0.5 * numBought));
		}
		if (pointLabel != null) {
			pointLabel.setText(WHUtility.prettyPoints(newBuyPoint.getPoints()));
		}
		if (lineLabel != null) {
			lineLabel.setText(newBuyPoint.getLineDisplay());
		}
		if (payoutLabel != null) {
			payoutLabel.setText(WHUtility.getPrettyDollarAmount(String.valueOf(newBuyPoint.getPayout())));
		}
	}

	/**
	 * Enlarges the four value labels while the thumb is dragged; unhighlighting restores three of
	 * them to 16 and payout to 18.
	 */
	private void highLightPointToBuyLabel() {
		if (pointToBuyTextView == null) return;

		pointToBuyTextView.setTextSize(20f);
		pointLabel.setTextSize(20f);
		lineLabel.setTextSize(20f);
		payoutLabel.setTextSize(20f);
	}

	private void unhighlightPointToBuyLabel() {
		if (pointToBuyTextView == null) return;

		pointToBuyTextView.setTextSize(16f);
		pointLabel.setTextSize(16f);
		lineLabel.setTextSize(16f);
		payoutLabel.setTextSize(18f);
	}

	/**
	 * Shows the points after buying: the entry at index numBought when the list is long enough,
	 * otherwise the selection's own points. For example, numBought 2 with five entries reads entry
	 * 2's points.
	 */
	private String getSelectionName(WHBetSlipSelection betSlipSelection){
		double pointsProtoField = betSlipSelection.getPoints();
		int numBought = betSlipSelection.getNumBought();
		double newPoints = pointsProtoField;
		if (betSlipSelection.getBuyPoints()!=null && betSlipSelection.getBuyPoints().size() > numBought) {
			newPoints = betSlipSelection.getBuyPoints().get(numBought).getPoints();
		}
		return betSlipSelection.getSelectionName()  + " (" + WHUtility.prettyPoints(newPoints) + ")";
	}
}
