/*
 * Port view that sizes each port as a small square centred on its location and hands JGraph the
 * renderer that matches its direction.
 */
package com.dormelio.agent.dagent.de.fb.etl.view;

import com.dormelio.agent.dagent.de.fb.etl.renderer.EtlPortRender;
import com.dormelio.pub.wfconst.Const;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;

public class EtlPortView extends PortView {

	/**
	 * Side length shared by all port views; because it is static and non-final, changing it
	 * resizes every port.
	 */
	public static transient int SIZE_N=10;
	public static transient PortRenderer render_etl_out=new EtlPortRender(Const.Direction.Out);
	public static transient PortRenderer render_etl_in=new EtlPortRender(Const.Direction.In);
	public static transient PortRenderer render_etl_bidir=new EtlPortRender(Const.Direction.BiDir);

	private Const.Direction direction=Const.Direction.Out;

	public EtlPortView(Port cell) {
		super(cell);
	}


	// Specifies the Default Size of the Port
	@Override
	public Rectangle2D getBounds() {
		// The bounds are a SIZE_N square centred on the location: (40,20) gives (35,15,10,10), and
		// a null location centres the square on the origin.
		Point2D loc=getLocation();
		double x=0.0;
		double y=0.0;
		if( loc!=null){
			x=loc.getX();
			y=loc.getY();
		}
		Rectangle2D bounds=new Rectangle2D.Double( x, y, 0.0, 0.0 );
		bounds.setFrame( bounds.getX()-(SIZE_N/2), bounds.getY()-(SIZE_N/2), SIZE_N, SIZE_N );
		return bounds;
	}


	public Const.Direction getDirection() {
		return direction;
	}


	/**
	 * Out and In share the static renderers; BiDir and any other direction get a new renderer on
	 * each call.
	 */
	public CellViewRenderer getRenderer() {
		switch (direction) {
		case Out:
			return render_etl_out;
		case In:
			return render_etl_in;
		case BiDir: 
			return new EtlPortRender(Const.Direction.BiDir);
		default:
			return new EtlPortRender(Const.Direction.BiDir);
		}
	}

	public void setDirection(Const.Direction direction) {
		this.direction = direction;
	}


}
