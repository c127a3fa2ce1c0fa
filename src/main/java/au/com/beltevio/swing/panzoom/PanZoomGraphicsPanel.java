/*
 * Shows a set of named graphics layers through a pannable, zoomable view of content whose nominal
 * size is given in logical units. Scale and pan live in a PanZoomModel, where pan is the pixel
 * position of the content's top-left corner in the panel, and setPan clamps it before writing it
 * to the model. Model events, component moves and resizes all lead to onZoomLevelChanged or
 * onPanChanged, which resync both scroll bars and repaint. Scroll-bar adjustments run the reverse
 * mapping back into setPan, and paintComponent hands every layer the same geometry from
 * getContentGeometry.
 */
package au.com.beltevio.swing.panzoom;

import au.com.beltevio.mvc.MousePositionModel;
import au.com.beltevio.mvc.PanZoomModel;
import au.com.beltevio.swing.util.InvisibleScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ToolTipManager;

/**
 * <p>A rectangular panel which allows panning and zooming of multiple graphics layers.</p>
 */
public class PanZoomGraphicsPanel extends JPanel implements ComponentListener {

    public static final int INSET_SIZE_PIXELS = 100;

    /**
     * Holds scale and pan; the panel reads them on every geometry query rather than caching them.
     */
    PanZoomModel _pzm = new PanZoomModel();

    MousePositionModel _mpm = new MousePositionModel();

    /**
     * Layers by name, plus the order they were added in, which is the paint order: earlier layers
     * are painted first and so lie underneath. Adding two layers with the same name leaves only
     * the later one in the map but its name twice in the list, so that layer is painted twice.
     */
    HashMap<String, PanZoomGraphicsLayer> _graphicsLayers = new HashMap<String, PanZoomGraphicsLayer>();

    ArrayList<String> _graphicsLayerOrdering = new ArrayList<String>();

    PanZoomContentToolTip _pzctt = null;

    /**
     * Nominal content size in logical units; the content's size in pixels is this times the
     * model's scale.
     */
    Dimension _size = new Dimension(100, 100);

    public JScrollBar _sbV;
    public JScrollBar _sbH;
    public boolean _showScrollBars = true;

    /**
     * Returns the live field, so changing the result alters the size without the scroll-bar update
     * and repaint that setNominalSize performs.
     */
    public Dimension getNominalSize() {
	return _size;
    }

    /**
     * Sets the nominal size in logical units of this canvas.
     */
    public void setNominalSize(int w, int h) {
	if (_size.width != w || _size.height != h) {
	    _size.width = w;
	    _size.height = h;
	    onZoomLevelChanged();
	}
    }

    /**
     * All four events rerun the scroll-bar update and repaint, because the panel size enters every
     * clamp and scroll-bar range.
     */
    @Override
    public void componentHidden(ComponentEvent e) {
	onZoomLevelChanged();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
	onZoomLevelChanged();
    }

    @Override
    public void componentResized(ComponentEvent e) {
	onZoomLevelChanged();
    }

    @Override
    public void componentShown(ComponentEvent e) {
	onZoomLevelChanged();
    }

    public PanZoomGraphicsPanel(boolean showScrollBars) {
	setOpaque(true);
	setBackground(Color.BLACK);

	_showScrollBars = showScrollBars;

	// Both scroll bars are always created and kept in step with the model; createPanel decides
	// whether they are placed on screen.
	_sbH = new InvisibleScrollBar(JScrollBar.HORIZONTAL);
	_sbH.addAdjustmentListener(new AdjustmentListener() {
	    @Override
	    public void adjustmentValueChanged(AdjustmentEvent e) {
		onScrollBarValueChangedH();
	    }
	});

	_sbV = new InvisibleScrollBar(JScrollBar.VERTICAL);
	_sbV.addAdjustmentListener(new AdjustmentListener() {
	    @Override
	    public void adjustmentValueChanged(AdjustmentEvent e) {
		onScrollBarValueChangedV();
	    }
	});

	_pzm.addListener(PanZoomModel.EVT_LEVEL_CHANGED, new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		onZoomLevelChanged();
	    }
	});

	_pzm.addListener(PanZoomModel.EVT_PAN_CHANGED, new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		onPanChanged();
	    }
	});

	// Registers with the tooltip manager so getToolTipText(MouseEvent) is consulted.
	ToolTipManager.sharedInstance().registerComponent(this);

	// To listen for component movement.
	this.addComponentListener(this);
    }

    public static JPanel createPanel(PanZoomGraphicsPanel pzgp) {
	JPanel p = new JPanel(new BorderLayout());
	if (pzgp._showScrollBars) {
	    p.add(pzgp._sbV, BorderLayout.EAST);
	}
	if (pzgp._showScrollBars) {
	    p.add(pzgp._sbH, BorderLayout.SOUTH);
	}
	p.add(pzgp, BorderLayout.CENTER);
	return p;
    }

    protected void onZoomLevelChanged() {
	updateScrollBarH();
	updateScrollBarV();
	repaint();
    }

    protected void onPanChanged() {
	updateScrollBarH();
	updateScrollBarV();
	repaint();
    }

    /**
     * Inverts updateScrollBar. With an 800-pixel-wide panel and 2000 pixels of scaled content, min
     * is -1600 and range is 2000. A scroll value of 0 gives pan 2000 - 0 - 1600 = 400, which puts
     * the content's left edge at mid-panel, and a value of 2000 gives pan -1600.
     */
    protected void onScrollBarValueChangedH() {
	int value = _sbH.getValue();

	double scaledSize = ((double) _size.width) * _pzm.getScale();
	double borderSize = 0.5 * getSize().width;
	double min = (-scaledSize + borderSize);
	double max = (borderSize);
	int range = (int) (max - min);
	int inverted = (range - value + (int) min);

	setPanX(inverted);
    }

    protected void onScrollBarValueChangedV() {
	int value = _sbV.getValue();

	double scaledSize = ((double) _size.height) * _pzm.getScale();
	double borderSize = 0.5 * getSize().height;
	double min = (-scaledSize + borderSize);
	double max = (borderSize);
	int range = (int) (max - min);
	int inverted = (range - value + (int) min);

	setPanY(inverted);
    }

    public PanZoomModel getPanZoomModel() {
	return _pzm;
    }

    public MousePositionModel getMousePositionModel() {
	return _mpm;
    }

    public void setPanZoomContentToolTip(PanZoomContentToolTip pzctt) {
	_pzctt = pzctt;
    }

    /**
     * Returns null, which shows no tooltip, until a PanZoomContentToolTip is set; otherwise the
     * tooltip model receives the current content geometry so it can map the pointer into the
     * content.
     */
    @Override
    public String getToolTipText(MouseEvent e) {
	if (_pzctt == null) {
	    return null;
	}

	Dimension canvasSize = this.getSize();
	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);

	return _pzctt.getToolTipText(e, canvasSize, contentOrigin, contentSize);
    }

    /**
     * Places the tooltip 15 pixels below the pointer.
     */
    @Override
    public Point getToolTipLocation(MouseEvent e) {
	Point p = e.getPoint();
	p.y += 15;
	return p;
    }

    public void add(PanZoomGraphicsLayer gl) {
	_graphicsLayers.put(gl.getName(), gl);
	_graphicsLayerOrdering.add(gl.getName());
	repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	Graphics2D g2d = (Graphics2D) g;

	Dimension canvasSize = this.getSize();
	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);

	for (String s : _graphicsLayerOrdering) {
	    PanZoomGraphicsLayer gl = _graphicsLayers.get(s);
	    gl.paint(g2d, _pzm, _mpm._p, canvasSize, contentOrigin, contentSize);
	}
    }

    public PanZoomGraphicsLayer getLayer(String name) {
	return _graphicsLayers.get(name);
    }

    protected void updateScrollBarH() {
	double scale = _pzm.getScale();
	double pan = _pzm.getPanX();
	int logicalSize = _size.width;
	int canvasSize = this.getWidth();
	updateScrollBar(_sbH, scale, pan, logicalSize, canvasSize);
    }

    protected void updateScrollBarV() {
	double scale = _pzm.getScale();
	double pan = _pzm.getPanY();
	int logicalSize = _size.height;
	int canvasSize = this.getHeight();
	updateScrollBar(_sbV, scale, pan, logicalSize, canvasSize);
    }

    /**
     * Maps content coordinates in logical units to panel pixels: screen = origin + scale *
     * logical.
     */
    public AffineTransform getImage2ScreenTx() {
	AffineTransform at = new AffineTransform();

	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);

	at.translate(contentOrigin.x, contentOrigin.y);
	double scale = _pzm.getScale();
	at.scale(scale, scale);

	return at;
    }

    /**
     * Inverse of getImage2ScreenTx: logical = (screen - origin) / scale.
     */
    public AffineTransform getScreen2ImageTx() {
	AffineTransform at = new AffineTransform();

	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);

	double scale = 1.0 / _pzm.getScale();
	at.scale(scale, scale);
	at.translate(-contentOrigin.x, -contentOrigin.y);

	return at;
    }

    /**
     * Determine the dimensions of the 'content' we are looking at through this panel.
     * 
     * The content is the image we are panning and zooming through. At large scales, the 'canvas' we actually see is only a portion of the 'content'.
     * 
     * The content origin and size are determined from the current scale and pan, and the nominal size in logical units.
     * They are written into the given point and dimension, in panel pixel coordinates, to be used for drawing graphics.
     */
    public void getContentGeometry(Point contentOriginPixels, Dimension contentSizePixels) {

	double scale = _pzm.getScale();
	double panX = _pzm.getPanX();
	double panY = _pzm.getPanY();
	int logicalSizeX = _size.width;
	int logicalSizeY = _size.height;
	int canvasSizeX = this.getWidth();
	int canvasSizeY = this.getHeight();

	contentSizePixels.width = getContentSizePixels(scale, logicalSizeX, canvasSizeX);
	contentSizePixels.height = getContentSizePixels(scale, logicalSizeY, canvasSizeY);

	contentOriginPixels.x = getContentOriginPixels(scale, panX, logicalSizeX, canvasSizeX);
	contentOriginPixels.y = getContentOriginPixels(scale, panY, logicalSizeY, canvasSizeY);

    }

    /**
     * The pixel size is the logical size times the scale, truncated; canvasSize does not affect
     * it.
     */
    protected int getContentSizePixels(double scale, int logicalSize, int canvasSize) {
	double scaledSize = ((double) logicalSize) * scale;
	return (int) (scaledSize);
    }

    /**
     * In either branch the origin is the pan value truncated to int, so the stored pan is itself
     * the pixel offset of the content's top-left corner.
     */
    protected int getContentOriginPixels(double scale, double pan, int logicalSize, int canvasSize) {

	double scaledSize = ((double) logicalSize) * scale;
	double contentOrigin = pan;

	if (scaledSize < canvasSize) {
	    contentOrigin = pan;
	}

	return (int) contentOrigin;
    }

    public void setPanX(int x) {
	setPan(x, (int)_pzm.getPanY());
    }

    public void setPanY(int y) {
	setPan((int)_pzm.getPanX(), y);
    }

    /**
     * Clamps each axis with getLimitedPan against the current panel size before storing, so this
     * method only ever passes the model a pan inside the permitted range.
     */
    public void setPan(int x, int y) {
	Dimension canvasSize = this.getSize();
	int x2 = getLimitedPan(x, _size.width, canvasSize.width);
	int y2 = getLimitedPan(y, _size.height, canvasSize.height);
	_pzm.setPan(x2, y2);
    }

    /**
     * When the scaled content fits in the canvas, the pan is forced to centre it and the request
     * is ignored: 400 logical units at scale 1 in an 800-pixel canvas gives (800 - 400) / 2 = 200.
     * Otherwise the pan is clamped so that at least half the canvas still shows content: with 2000
     * scaled pixels and an 800-pixel canvas, the pan stays within [-1600, 400].
     */
    public int getLimitedPan(int pan, int logicalSize, int canvasSize) {
	double scale = _pzm.getScale();
	double scaledSize = ((double) logicalSize) * scale;
	double borderSize = 0.5 * canvasSize;
	double min = (-scaledSize + borderSize);
	double max = (borderSize);

	double limited = pan;
	if (scaledSize < canvasSize) {
	    limited = (int) (0.5 * ((double) canvasSize - scaledSize));
	} else {
	    if (limited < min) {
		limited = min;
	    }
	    if (limited > max) {
		limited = max;
	    }
	}

	return (int)limited;
    }

    /**
     * When the content fits, the scroll bar is disabled with an empty range. Otherwise its range
     * is the scaled size and its value runs opposite to pan: pan at max gives value 0 and pan at
     * min gives value range. The visible amount is the canvas size and the maximum is range +
     * canvasSize, so the thumb can reach both ends.
     */
    protected static void updateScrollBar(JScrollBar sb, double scale, double pan, int logicalSize, int canvasSize) {
	double scaledSize = ((double) logicalSize) * scale;

	if (scaledSize <= canvasSize) {
	    sb.setValues(0, 1, 0, 0);
	    sb.setEnabled(false);
	} else {
	    sb.setEnabled(true);
	    double borderSize = 0.5 * canvasSize;
	    double min = (-scaledSize + borderSize);
	    double max = (borderSize);
	    int range = (int) (max - min);
	    int value = (int) pan - (int) min;
	    int visible = canvasSize;
	    sb.setValues(range - value, visible, 0, range + canvasSize);
	}
    }

    /**
     * Adds a pixel delta to the model's pan and reclamps it through setPan; the int casts drop any
     * fractions.
     */
    public void addPan(int dx, int dy) {
	Point2D.Double p2d = _pzm.getPan();
	p2d.x += dx;
	p2d.y += dy;
	setPan((int)p2d.x, (int)p2d.y);
    }

    /**
     * Keeps the content point under the panel centre fixed while the level changes. For example,
     * an 800-pixel panel showing 800 content pixels at origin 0 has its centre at ratio 0.5. If
     * the new level doubles the scale, the content becomes 1600 wide and the centre's ratio falls
     * to 0.25. Adding (0.25 - 0.5) * 1600 = -400 to the pan puts the centre back at ratio 0.5.
     */
    public void addZoom(int dz) {
	Dimension canvasSize = this.getSize();
	Point canvasCentre = new Point(canvasSize.width / 2, canvasSize.height / 2);
	Point2D.Double p2d1 = getContentPanRatio(canvasCentre);

	_pzm.setLevel(_pzm.getLevel() + dz);
	// Reclamps the old pan against the new scale before the ratio is measured again.
	setPan((int) _pzm.getPanX(), (int) _pzm.getPanY());

	Point2D.Double p2d2 = getContentPanRatio(canvasCentre);
	double dx = p2d2.x - p2d1.x;
	double dy = p2d2.y - p2d1.y;
	addContentPanRatio(dx, dy);
    }

    public void addContentPanRatio(double dx, double dy) {
	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);
	double dxPixels = contentSize.width * dx;
	double dyPixels = contentSize.height * dy;
	addPan((int) dxPixels, (int) dyPixels);
    }

    /**
     * Gives the point's position as a fraction of the content size, measured from the content
     * origin: 0 at the left or top edge, 1 at the right or bottom edge, and negative before the
     * origin.
     */
    public Point2D.Double getContentPanRatio(Point p) {

	Point contentOrigin = new Point(0, 0);
	Dimension contentSize = new Dimension(0, 0);
	getContentGeometry(contentOrigin, contentSize);

	double rX = 0.0;
	double rY = 0.0;

	if (p.x >= contentOrigin.x) {
	    double dx = (double) p.x - contentOrigin.x;
	    rX = dx / contentSize.width;
	} else {
	    double dx = (double) contentOrigin.x - p.x;
	    rX = 0.0 - (dx / contentSize.width);
	}

	if (p.y >= contentOrigin.y) {
	    double dy = (double) p.y - contentOrigin.y;
	    rY = dy / contentSize.height;
	} else {
	    double dy = (double) contentOrigin.y - p.y;
	    rY = 0.0 - (dy / contentSize.height);
	}

	return new Point2D.Double(rX, rY);
    }
}
