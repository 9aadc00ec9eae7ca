-- One partner for the example program (com.selrilin.example.PartnerReport). Load config/schema.sql first.
DELETE FROM partner WHERE id = 1;
DELETE FROM partner_service_auth WHERE partner_id = 1;
DELETE FROM partner_subnet_auth WHERE partner_id = 1;
DELETE FROM partner_site_auth WHERE partner_id = 1;
INSERT INTO partner (id, uuid, name, is_active) VALUES (1, '3f2504e0-4f89-11d3-9a0c-0305e82c3301', 'examplepartner', '1');
INSERT INTO partner_service_auth (partner_id, service_type) VALUES (1, 'arlst');
INSERT INTO partner_subnet_auth (partner_id, prefix, prefix_length) VALUES (1, '10.1.0.0', 16);
INSERT INTO partner_site_auth (partner_id, site_url) VALUES (1, 'http://partner.example/');
