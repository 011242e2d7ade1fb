/*
 * A signature pad. Each touch-down starts a new Path, move and up events extend the latest Path,
 * and onDraw repaints every stored stroke on a white background. undo drops the latest stroke.
 * save renders the current view into an ARGB bitmap and writes it as a PNG to the file that
 * FileUtil.getCaptureFile resolves.
 */
package com.pelroria.capi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名画板：手指画黑色笔画，可撤销上一笔，保存为 PNG。
 */
public class SignPaintView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 已画的笔画，最后一个是当前笔画 **/
	private List<Path> paths = new ArrayList<Path>();

	public SignPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The stroke is 4 dp in pixels (for example 12 px at density 3), so it looks equally thick
		// on any screen.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Filling with white first means the saved PNG has no transparent areas where nothing was
		// drawn.
		canvas.drawColor(Color.WHITE);
		for (Path path : paths) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Path path = new Path();
			path.moveTo(event.getX(), event.getY());
			paths.add(path);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Move and up events add a straight segment to the stroke that the last down event
			// began.
			paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
			break;
		}
		invalidate();
		// Returning true claims the whole gesture, so the later MOVE and UP events are delivered
		// here.
		return true;
	}

	/** 撤销上一笔 **/
	public void undo() {
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			invalidate();
		}
	}

	/** 保存到 Configuration.FILE_IMAGE + fileName **/
	public void save(String fileName) {
		// createBitmap needs a positive width and height, so save works only once the view has
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw() runs onDraw into the bitmap, including the white fill and every stroke.
		draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(FileUtil.getCaptureFile(Configuration.FILE_IMAGE, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
